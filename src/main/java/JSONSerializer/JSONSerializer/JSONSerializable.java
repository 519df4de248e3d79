package JSONSerializer.JSONSerializer;

import android.content.Context;

import java.util.Map;

/**
 * An object filled from a parsed flat JSON object.
 */
public interface JSONSerializable {
    void useValues(Map<String, Object> map, Context context);
}
