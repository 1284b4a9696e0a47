package RxJava;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.subjects.AsyncSubject;

/**
 * Stand-in for the RxJava Volley helper (not served): a Volley JSON request whose reply or error
 * also goes to the Observable that VolleyX.from gives. The Observable keeps the outcome, so an
 * observer that subscribes after the reply (subscribeOn runs the subscription later) still gets it.
 */
public class JSONObjectRequest extends JsonObjectRequest {
    final AsyncSubject<JSONObject> result = AsyncSubject.create();
    final AtomicBoolean queued = new AtomicBoolean();

    public JSONObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        super.deliverResponse(response);
        result.onNext(response);
        result.onComplete();
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        result.onError(error);
    }
}
