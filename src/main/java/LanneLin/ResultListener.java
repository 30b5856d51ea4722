package LanneLin;

/**
 * A callback interface that receives each result as a single name-value pair.
 */
interface ResultListener { void onResult(NameValuePair result); }
