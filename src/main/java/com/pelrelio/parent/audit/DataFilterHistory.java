/*
 * Value type for one history entry, built either from the server's fields or from the compact JSON
 * that HistoryLoader stores. It shows its UTC start time in the phone's own format and zone, and
 * its duration in seconds as h/min/seg text. toJson and fromJson use short keys (k, va, ti, du)
 * and must stay in step, because the stored list is read back only through fromJson.
 */
package com.pelrelio.parent.audit;

import android.content.Context;
import android.text.format.DateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One entry of a device's history: its kind (tipoFiltro: 1 to 3 a block by black list, word list
 * or URL list, 4 another entry, 11 a video), the URL, the blocked value and the start time as
 * yyyyMMddHHmmss in UTC.
 */
public class DataFilterHistory
{
    private final String key;
    private final int tipoFiltro;
    private final String url;
    private final String valbloq;
    private final String fechaInicio;
    /**
     * Duration in seconds, the unit getShowDuration divides.
     */
    private final int duracion;

    /** texto, fechaFin, veces and estado are taken as the server sends them, and not kept. */
    public DataFilterHistory(String key, int tipoFiltro, String url, String valbloq, String fechaInicio, String texto,
                             String fechaFin, int duracion, int veces, int estado)
    {
        this.key = key;
        this.tipoFiltro = tipoFiltro;
        this.url = url;
        this.valbloq = valbloq;
        this.fechaInicio = fechaInicio;
        this.duracion = duracion;
    }

    public String getKey() { return key; }
    public int getTipoFiltro() { return tipoFiltro; }
    public String getUrl() { return url; }
    public String getValbloq() { return valbloq; }
    public String getFechaInicio() { return fechaInicio; }

    /** The start time in the phone's date and time format and zone. */
    public String getShowStartDate(Context context)
    {
        try
        {
            // The pattern is parsed in UTC, so a stored time part of 120000 means 12:00 UTC, and
            // that instant is then shown in the phone's own zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(fechaInicio);
            return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
        }
        catch (ParseException e)
        {
            // A start time that can't be parsed is shown exactly as stored rather than failing, so
            // the entry still gets its row.
            return fechaInicio;
        }
    }

    /** The duration, given in seconds, as hours, minutes and seconds. */
    public String getShowDuration()
    {
        // Example: 3725 gives 1 h 2 min 5 seg (3725/3600 = 1, 125/60 = 2, 3725%60 = 5); 125 gives
        // 2 min 5 seg; 59 gives 59 seg. String.format uses the default locale.
        if (duracion >= 3600) return String.format("%d h %d min %d seg", duracion / 3600, duracion % 3600 / 60, duracion % 60);
        if (duracion >= 60) return String.format("%d min %d seg", duracion / 60, duracion % 60);
        return String.format("%d seg", duracion);
    }

    /**
     * Only the kept fields are written, under exactly the key names that fromJson reads.
     */
    JSONObject toJson() throws JSONException
    {
        return new JSONObject().put("key", key).put("k", tipoFiltro).put("url", url).put("va", valbloq)
                .put("ti", fechaInicio).put("du", duracion);
    }

    static DataFilterHistory fromJson(JSONObject json)
    {
        // optString and optInt give "" and 0 for a missing key, so an incomplete entry loads with
        // kind 0 and duration 0 instead of throwing.
        return new DataFilterHistory(json.optString("key"), json.optInt("k"), json.optString("url"), json.optString("va"),
                json.optString("ti"), "", "", json.optInt("du"), 0, 0);
    }
}
