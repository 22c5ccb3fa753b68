/*
 * Point-of-interest data: loaded from JSON, then checked by verify.
 */
package org.gc.near.util;

import org.json.JSONObject;

public interface Poi
{
    public abstract boolean verify();

	public abstract boolean loadFromJsonObject(JSONObject nearJson);
}
