/*
 * Mutable position record, filled through its setters and turned into JSON by GeoHistoryLoader.
 * Only key is fixed at construction; fields that were never set are written as 0, or as the empty
 * duration.
 */
package com.pelrelio.parent.geo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One position of a device: where, when (fecha), how long it stayed (duration, stored as ip) and
 * its icon.
 */
public class GeoItem
{
    private final String key;
    private String fecha;
    private double latitud;
    private double longitud;
    private String duration = "";
    private double radio;
    private int img;

    public GeoItem(String key, String fecha)
    {
        this.key = key;
        this.fecha = fecha;
    }

    public void setFecha(String fecha) { this.fecha = fecha; }
    public void setLatitud(double latitud) { this.latitud = latitud; }
    public void setLongitud(double longitud) { this.longitud = longitud; }
    public void setDuration(String duration) { this.duration = duration; }
    public void setRadio(double radio) { this.radio = radio; }
    public void setImg(int img) { this.img = img; }

    JSONObject toJson() throws JSONException
    {
        // These key names are the stored form: the duration goes out as "ip" and the coordinates
        // as "lat" and "lon", so renaming one changes what gets saved.
        return new JSONObject().put("key", key).put("fecha", fecha).put("lat", latitud).put("lon", longitud)
                .put("ip", duration).put("radio", radio).put("img", img);
    }
}
