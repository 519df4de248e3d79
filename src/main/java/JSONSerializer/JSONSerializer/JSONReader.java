package JSONSerializer.JSONSerializer;

/**
 * Base of the loaders that read JSON into a response object.
 */
public abstract class JSONReader {
    /**
     * The object the parsed JSON is read into; null when the response is not read.
     */
    protected JSONSerializable responseObject;

    protected JSONReader(JSONSerializable responseObject) {
        this.responseObject = responseObject;
    }
}
