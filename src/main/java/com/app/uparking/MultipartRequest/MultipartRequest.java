package com.app.uparking.MultipartRequest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.uparking.Util.UparkingUtil;
import com.google.common.io.Files;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that POSTs every form field added through addParam and every file added through
 * addFile as a multipart/form-data body and delivers the raw response text. The body is built
 * from byte streams held as fields of the request.
 */
public class MultipartRequest extends Request <String> {
	private Map<String, String> mParams = null;
	private Map<String, String> mFileUploads = null;
	private static final String TAG = "UploadServiceDemo";
	private final Response.Listener<String> mListener;
	String lineEnd = "\r\n";
	String dashes = "--";
	String boundary = "*****";
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	public static final int TIMEOUT_MS = 30000;

	public MultipartRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		// Each attempt waits up to 30 s, with one retry and a backoff multiplier of 1.0, so the
		// retry also waits 30 s.
		this.setRetryPolicy(
				new DefaultRetryPolicy(TIMEOUT_MS,
						1,
						1.0f));
		mListener = listener;
		mParams  = new HashMap<String, String>();
		mFileUploads =  new HashMap<String, String>();
	}


	/**
	 * Picks the subsampling factor from the smaller of the two rounded ratios, so the decoded
	 * image stays at least about the requested size on one side. Example: 4000x3000 with 1000x1000
	 * requested gives ratios 4 and 3, so the result is 3. If neither side is larger than
	 * requested, the result is 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 圖片原始大小
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = Math.min(heightRatio, widthRatio);
		}

		return inSampleSize;
	}

	/**
	 * Returns {@link Bitmap.CompressFormat#JPEG} or {@link Bitmap.CompressFormat#PNG} based on the file extension.
	 */
	private Bitmap.CompressFormat getCompressFormat(String path) {
		// Only a "png" extension, in any letter case, gives PNG. Any other extension, or none,
		// gives JPEG.
		return "png".equalsIgnoreCase(Files.getFileExtension(path)) ?
				Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
	}

	/**
	 * Upper bound for a single read buffer while copying the compressed image.
	 */
	private static final int MAX_BUF_SIZE = 20 * 1024 * 1024;

	/**
	 * Writes the opening boundary into the body
	 * @throws IOException
	 */
	private void writeFirstBoundary() throws IOException
	{
		body.write((dashes + boundary + lineEnd).getBytes());
	}

	/**
	 * Opens a part: the opening boundary for the first one, else the line end that closes the
	 * part before it and the boundary.
	 * @throws IOException
	 */
	private void writePartBoundary() throws IOException
	{
		if (body.size() == 0) {
			writeFirstBoundary();
		} else {
			body.write((lineEnd + dashes + boundary + lineEnd).getBytes());
		}
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	/**
	 * 往要上傳的檔案添加引數
	 * @param param
	 * @param value
	 */
	public void addFile(String param, String value){
		mFileUploads.put(param, value);
	}

	/**
	 * 往要上傳的資料添加表單資訊
	 * @param param
	 * @param value
	 */
	public void addParam(String param, String value){
		mParams.put(param, value);
	}

	@Override
	/**
	 * 重寫 getBody()這樣Request就有了資料體
	 */
	public byte[] getBody()
	{
		try
		{
			body.reset();
			DataOutputStream dos = new DataOutputStream(body);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			for (String key : mParams.keySet())
			{
				writePartBoundary();
				dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd + lineEnd);
				dos.write(mParams.get(key).getBytes("UTF-8"));
			}
			for (String key : mFileUploads.keySet())
			{
				writePartBoundary();
				String value = mFileUploads.get(key);
				File file = new File(value);
				// DataOutputStream.writeBytes keeps only the low byte of each char. URL-encoding
				// the name in UTF-8 keeps non-ASCII file names intact. Every file part uses the
				// field name uploaded_file, and the map key is only used to look up the path.
				dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";"+ "filename=\""+ URLEncoder.encode(file.getName(), "UTF-8") +"\"" + lineEnd);
				dos.writeBytes(lineEnd);
				//壓縮圖片
				Bitmap.CompressFormat compressFormat = getCompressFormat(value);

				// Quality 80 applies to JPEG. PNG is lossless and ignores it.
				bos.reset();
				UparkingUtil.decodeFile(value).compress(compressFormat, 80, bos);
				byte[] res = bos.toByteArray();
				ByteArrayInputStream fileInputStream = new ByteArrayInputStream(res);

				int bufferSize = Math.min(fileInputStream.available(), MAX_BUF_SIZE);
				byte[] buffer = new byte[bufferSize];

				// read file and write it into form...
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					bufferSize = Math.min(fileInputStream.available(), MAX_BUF_SIZE);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
				fileInputStream.close();
			}

			dos.writeBytes(lineEnd);
			dos.writeBytes(dashes + boundary + dashes + lineEnd);
			 return body.toByteArray();
			}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Reached only after an IOException.
		return null;
	}
	@Override
	  public String getBodyContentType() {
	    // This boundary must stay identical to the one written into the body by getBody.
	    return "multipart/form-data;boundary=" + boundary;
	  }
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		 String parsed;
	        try {
	            // If the charset named in the headers is unsupported, the text is decoded with the
	            // platform default charset instead.
	            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
	        } catch (UnsupportedEncodingException e) {
	            parsed = new String(response.data);
	        }
	        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
