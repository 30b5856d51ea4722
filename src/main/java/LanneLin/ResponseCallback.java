package LanneLin;

import java.util.ArrayList;

/**
 * Is handed the values of a whole reply (onParts), then told that the reply was read.
 */
public interface ResponseCallback {

    void onParts(ArrayList<ResponsePart> parts) throws ApiException;

    void onComplete(ExecutionContext context) throws ApiException;
}
