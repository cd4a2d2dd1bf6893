package com.draterel.render;

import com.draterel.common.Context;
import com.draterel.common.IdentityManager;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Helper that templates reach as renderHelper: links between pages and the footer.
 *
 */
public class RenderHelper {

    protected IdentityManager<Object> identityManager;
    protected File outputDir;
    protected Map<String, Object> env;
    protected Context context;
    protected Locale locale;
    protected boolean http;

    /**
     * @param locale the locale of the footer's date, or null for the default one
     */
    public RenderHelper(
            IdentityManager<Object> identityManager,
            File outputDir,
            Map<String, Object> env,
            Context context,
            Locale locale,
            boolean http)
    {
        this.identityManager = identityManager;
        this.outputDir = outputDir;
        this.env = env;
        this.context = context;
        this.locale = locale==null ? Locale.getDefault() : locale;
        this.http = http;
    }

    /**
     * Gives the object an id, so the generator renders it too.
     * @return the address of the object's page, or of its section in the one-page layout
     */
    public String href(Object obj) {
        // The id is taken before any layout check, so every linked object gets registered, in both
        // layouts.
        String id = identityManager.getId(obj);
        // In the one-page layout each object is a div with its id in the same file, so the link is
        // an anchor.
        if ("onepage".equals(env.get("profile"))) {
            return "#"+id;
        }
        // This compares references. The model's page is index.html, not its id. With http, "./"
        // lets the server pick the directory's index.
        if (obj==env.get("model")) {
            return http ? "./" : "index.html";
        }
        return id+".html";
    }

    /**
     * @return the start of the run, env renderStart, as date and time, and the milliseconds since
     */
    public String getGenerated() {
        // renderStart must be a Number. If it is missing this throws NullPointerException, and
        // another type throws ClassCastException.
        long start = ((Number) env.get("renderStart")).longValue();
        String date = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale).format(new Date(start));
        // Elapsed time is measured at each call, so pages rendered later show a larger number.
        return date+", "+(System.currentTimeMillis()-start)+" ms";
    }

}
