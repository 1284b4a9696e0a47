/*
 * Static helpers shared across the app. They cover AES encryption for values kept in the LOGIN
 * SharedPreferences, readers and writers for the stored member data and per-user card list, bitmap
 * downscaling, fare-code and weekday labels, format checks for plates, mobile numbers and business
 * IDs, device-state checks, and a booking-request push. Stored values are AES/CBC ciphertext in
 * Base64, with the key and IV read from string resources, so GetMemberInfo, GetCredirCards and
 * setMemberInfo all depend on DecryptAES and EncryptAES using the same resources. The readers
 * write what they read back in encrypted form and fall back to empty objects when nothing usable
 * is stored.
 */
package com.app.uparking.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.app.uparking.API.BookingRequestConfirmApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener_BookingRequestConfirm;
import com.app.uparking.CreditCardObject.CreditCard;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.RequestParkingSpace;
import com.app.uparking.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UparkingUtil
{
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static String TAG = "UparkingUtil";
    private static Timer timer;
    /**
     * Exactly eight ASCII digits, so isValidTaiwanBusinessID can subtract '0' from each character
     * to get a value from 0 to 9.
     */
    public static final Pattern TWBID_PATTERN = Pattern.compile("^[0-9]{8}$");

    private final static String AES_CIPHER = "AES/CBC/PKCS5Padding";


    /**
     * Reverses EncryptAES by Base64-decoding the input, then decrypting it with the same resource
     * key and IV. Any failure is swallowed and gives null, including a null input, bad Base64, a
     * key or IV of a length AES does not accept, or bad padding.
     */
    public static String DecryptAES(Context context, String randomEncodeString)
    {
        try{

            IvParameterSpec iv              = new IvParameterSpec(context.getResources().getString(R.string.aKey1).getBytes("UTF-8"));
            SecretKeySpec skeySpec          = new SecretKeySpec(context.getResources().getString(R.string.aKey2).getBytes("UTF-8"), "AES");
            Cipher cipher                   = Cipher.getInstance(AES_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] dectypedEvpKeyByte       = cipher.doFinal(android.util.Base64.decode(randomEncodeString.getBytes("UTF-8"),0));

            return new String(dectypedEvpKeyByte, "UTF-8");


        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Encrypts UTF-8 text with AES/CBC/PKCS5Padding and returns Base64 with default flags, which
     * wraps lines and ends with a newline; DecryptAES accepts that form. The IV is fixed, so the
     * same text always gives the same string. Returns null on any exception.
     */
    public static String EncryptAES(Context context, String plainText)
    {

        try{
            IvParameterSpec iv              = new IvParameterSpec(context.getResources().getString(R.string.aKey1).getBytes("UTF-8"));
            SecretKeySpec skeySpec          = new SecretKeySpec(context.getResources().getString(R.string.aKey2).getBytes("UTF-8"), "AES");
            Cipher cipher                   = Cipher.getInstance(AES_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            android.util.Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), 0);
            String result                   = android.util.Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), 0);

            return result;

        } catch (Exception ex) {

        }
        return null;
    }
    /**
     * Reads the card list stored under CREDIT_CARD_DATASET_ plus userId. A missing key defaults to
     * an encrypted "[]" and so parses to an empty list. When decryption fails, DecryptAES yields
     * null and Gson parses that to null; the key is then reset to an encrypted "[]" and an empty
     * list is returned. A successful read is written back re-encrypted before it is returned.
     */
    public static ArrayList<CreditCard> GetCredirCards(Context context, String userId)
    {

        Type listType = new TypeToken<ArrayList<CreditCard>>(){}.getType();
        SharedPreferences myContact = context.getSharedPreferences("LOGIN", 0);
        ArrayList<CreditCard> CreditCard = null;
        ArrayList<CreditCard> list = null;

        try
        {
            CreditCard = new Gson().fromJson(DecryptAES(context, myContact.getString("CREDIT_CARD_DATASET_"+userId, EncryptAES(context, "[]"))),listType);
        }
        catch (Exception ex){}

        try
        {
            list = new Gson().fromJson(DecryptAES(context, myContact.getString("CREDIT_CARD_DATASET_"+userId, EncryptAES(context,"[]"))),listType);
        }
        catch (Exception ex){}

        if (list == null && CreditCard == null) {
            myContact.edit().putString("CREDIT_CARD_DATASET_" + userId, EncryptAES(context, "[]")).commit();
            return new ArrayList<>();
        }
        else if(list != null){
            myContact.edit().putString("CREDIT_CARD_DATASET_"+userId,EncryptAES(context, new Gson().toJson(list))).commit();
            return list;
        }

        else if(CreditCard != null)
            return CreditCard;
        else
            return new ArrayList<>();
    }

    /**
     * A null context returns a fresh MemberInfo without touching preferences.
     */
    public static MemberInfo GetMemberInfo(Context context)
    {
        if(context != null)
        {
             SharedPreferences myContact = context.getSharedPreferences("LOGIN", 0);
            MemberInfo info = null;
            MemberInfo info2 = null;
            try
            {
                // Decrypts the stored value first; a missing key defaults to an encrypted "{}",
                // and a failed decrypt leaves info2 null.
                info2 = new Gson().fromJson(DecryptAES(context,myContact.getString("MemberData", EncryptAES(context,"{}"))), MemberInfo.class);
            }
            catch (Exception ex){ }

            try
            {
                // Parses the stored string as plain JSON. A Base64 ciphertext is not a JSON
                // object, so this throws and leaves info null, while a missing key yields an empty
                // MemberInfo from the "{}" default.
                info = new Gson().fromJson(myContact.getString("MemberData", "{}"), MemberInfo.class);
            }
            catch (Exception ex){}


            if (info == null && info2==null)
            {
                myContact.edit().putString("MemberData",EncryptAES(context, "{}")).commit();
                return new MemberInfo();
            }
            else if(info != null){
                // When plain JSON was found, it is returned and stored again as EncryptAES of
                // info.toString(), whereas setMemberInfo stores Gson output instead.
                myContact.edit().putString("MemberData",EncryptAES(context, info.toString())).commit();
                return info;
            }


            else if(info2 != null)
                return info2;
            else
                return new MemberInfo();
        }
        return new MemberInfo();
    }
    /**
     * Returns null if the file cannot be opened or decoded, since a null bitmap makes the size
     * check throw into the catch. Images of at most 2000 pixels on each side are returned as
     * decoded. Larger ones shrink by 0.9 per step, for at most six steps, until the longest side
     * is under 2000. Example: 2500x1500 passes 2250 and 2025 and stops at 1822.5 with factor
     * 0.729, giving 1822x1093.
     */
    public static Bitmap decodeFile(String pathName) {
        Bitmap b = null;
        File file = new File(pathName);
        try {
            new FileInputStream(file).close();
            b = BitmapFactory.decodeFile(pathName);
            int targetSize = 2000;
            if( b.getHeight() > targetSize || b.getWidth() > targetSize){
                double port = Math.max(b.getHeight(),b.getWidth());
                double targetPower = 1;
                // Six steps cap the factor at about 0.531, so a longest side above roughly 3763
                // stays above 2000 after scaling.
                for(int i=0; i<=5; i++){
                    targetPower *= 0.9;
                    port = port *  0.9;
                    if(port < targetSize) break;
                }
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int)(b.getWidth() * targetPower), (int)(b.getHeight() * targetPower), true);
                return scaledBitmap;
            }

        } catch (Exception e){
            return null;
        }
        return b;
    }

    /**
     * Maps the single-character fare codes 1 to 9 and A to F to labels; any other code gives an
     * empty string, and a null code throws from the string switch.
     */
    public static String getFareName(String fareCode){
        String fareName = "";
        switch (fareCode){
            case "1":
                fareName = "時段計時";
                break;
            case "2":
                fareName = "計時";
                break;
            case "3":
                fareName = "計次";
                break;
            case "4":
                fareName = "卸貨";
                break;
            case "5":
                fareName = "累進";
                break;
            case "6":
                fareName = "限時";
                break;
            case "7":
                fareName = "計時時段限停";
                break;
            case "8":
                fareName = "累進時段限停";
                break;
            case "9":
                fareName = "身障零費率";
                break;
            case "A":
                fareName = "身障計時";
                break;
            case "B":
                fareName = "身障累進";
                break;
            case "C":
                fareName = "身障計時時段限停";
                break;
            case "D":
                fareName = "身障累進時段限停";
                break;
            case "E":
                fareName = "警車零費率";
                break;
            case "F":
                fareName = "身障計次";
                break;
        }
        return fareName;
    }
    /**
     * Uses the current time in the default time zone; Calendar numbers Sunday as 1 through
     * Saturday as 7.
     */
    public static String getWeekdayName()
    {
        String shortDays = "";
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        switch(dayOfWeek){
            case 1:
                shortDays = "星期日";
                break;
            case 2:
                shortDays = "星期一";
                break;
            case 3:
                shortDays = "星期二";
                break;
            case 4:
                shortDays = "星期三";
                break;
            case 5:
                shortDays = "星期四";
                break;
            case 6:
                shortDays = "星期五";
                break;
            case 7:
                shortDays = "星期六";
                break;
        }
        return shortDays;
    }
    public static void hideSoftKeyboard(MainActivity mainActivity)
    {
        try {
            // There is nothing to hide when no view has focus; any exception from the system
            // service is swallowed.
            if(mainActivity.getCurrentFocus()!=null)
                ((InputMethodManager)mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mainActivity.getCurrentFocus().getWindowToken(),0);
        }catch(Exception e){}
    }

    /**
     * The whole string must match one of nine fixed shapes of two blocks joined by a hyphen, such
     * as ABC-1234, 1234-AB or 12-AB. Letters may be lower case, and ABCD-123 fails because no
     * shape allows four letters before the hyphen.
     */
    public static boolean isCarnumberNO(String carNumber)
    {
        String regExp1 = "[a-zA-Z0-9]{3}-[0-9]{4}|[a-zA-Z0-9]{2}-[0-9]{4}|" +
                "[0-9]{4}-[a-zA-Z0-9]{2}|[0-9]{2}-[a-zA-Z0-9]{2}|" +
                "[0-9]{3}-[a-zA-Z0-9]{2}|[a-zA-Z0-9]{2}-[0-9]{3}|" +
                "[a-zA-Z0-9]{3}-[0-9]{3}|[a-zA-Z0-9]{2}-[0-9]{2}|" +
                "[0-9]{3}-[a-zA-Z0-9]{3}";

        Pattern p = Pattern.compile(regExp1);

        Matcher m = p.matcher(carNumber);
        return m.matches();
    }
    /**
     * True when either the GPS or the network location provider is enabled; a null context gives
     * false.
     */
    public static final boolean isGPS_OPen(Context c) {
        boolean result = false;
        if (c != null) {
            LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!result){
                result = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        }
        return result;


    }
    /**
     * Accepts exactly ten digits starting with 09, for example 0912345678; a null argument throws.
     */
    public static boolean isMobileNO(String mobiles)
    {
        Pattern p = Pattern.compile("^09\\d{8}$");
        Matcher m = p.matcher(mobiles);
        if(mobiles.length()>10 || mobiles.length()<10)
            return false;
        else
            return m.matches();
    }
    /**
     * Only the fully mounted read-write state counts, so read-only or removed storage returns
     * false.
     */
    public static boolean isStorageEnable()
    {
        boolean result = true;
        String storageState = Environment.getExternalStorageState();
        if(!storageState.equals(Environment.MEDIA_MOUNTED))
        {
            result = false;
        }
        return result;
    }


    // 統一編號檢查碼: 加權積的各位數字相加, 總和能被 10 整除才有效
    public static boolean isValidTaiwanBusinessID(String id) {
        if (TWBID_PATTERN.matcher(id).matches()) {
            final String evaluate = "12121241";
            int sum = 0;
            boolean seventh = false;

            // Each digit is multiplied by its weight and the two digits of the product are added.
            // For example, 04595257 gives 0+8+5+9+5+4+2+7 = 40, which divides by 10. A seventh
            // digit of 7 gives the product 28, which is counted as 10.
            for (int i = 0; i < 8; i++) {
                int m = (id.charAt(i) - '0') * (evaluate.charAt(i) - '0');
                sum += (m / 10) + (m % 10);
                if (i == 6 && id.charAt(i) == '7') {
                    seventh = true;
                }
            }

            if (seventh) {
                // 第七碼是 7 時, 總和加一後再檢查一次
                if ((sum % 10) == 0) {
                    return true;
                }
                sum++;
            }
            int checkDigit = sum % 10;
            return checkDigit == 0;
        }

        return false;
    }
    /**
     * Stores the member as Gson JSON, encrypted by EncryptAES, under MemberData, the key
     * GetMemberInfo reads; commit writes synchronously.
     */
    public static void setMemberInfo(Context context, MemberInfo info) {
        SharedPreferences myContact = context.getSharedPreferences("LOGIN", 0);
        myContact.edit().putString("MemberData", UparkingUtil.EncryptAES(context, new Gson().toJson(info))).commit();

    }
    /**
     * Reads the stored member's token and sends the request through BookingRequestConfirmApi; the
     * listener ignores both completion and error.
     */
    public static void pushPkscpaceReqest(RequestParkingSpace requestParkingSpace, Activity activity){

        MemberInfo member = UparkingUtil.GetMemberInfo(activity);
        BookingRequestConfirmApi api = new BookingRequestConfirmApi(activity);
        api.setApiReponseListener(new ApiResponseListener_BookingRequestConfirm() {
            @Override
            public void onCompleted(String message, String debugMessage) {

            }

            @Override
            public void onError(String message, String debugMessage) {

            }
        });

        api.pushPkscpaceReqest(requestParkingSpace,member.getToken());


    }
}
