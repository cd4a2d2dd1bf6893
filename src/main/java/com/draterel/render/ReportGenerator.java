package com.draterel.render;

import com.draterel.common.Context;
import com.draterel.common.IdentityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

/**
 * Renders the model, and every object that a page links to, with FreeMarker templates that are
 * found beside the model's class and picked by the type of the rendered object.
 *
 */
public class ReportGenerator {

    private Map<String, Object> environment;
    private Context context;
    private Configuration configuration;

    /**
     * @param environment the entries that every template sees, shared with the render helper
     */
    public void setEnvironment(Map<String, Object> environment) {
        this.environment = environment;
    }

    /**
     * @param context the context whose class loader loads the templates
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Writes index.html for the model and a page named after the id of each linked object.
     * @param http whether links are written for a web server; the helper holds the same flag
     */
    public void generate(Object model, File outputDir, String title, boolean http) throws RenderingException {
        // This overload leaves profile as the environment already has it. The helper's href reads
        // that entry and compares objects with model.
        environment.put("model", model);
        environment.put("title", title);
        try {
            List<Object> pages = new ArrayList<Object>();
            List<String> bodies = render(model, pages);
            // The model is always pages[0], which is why index 0 is written as index.html.
            for (int i = 0; i<pages.size(); i++) {
                // The object already got its id while being linked, so this returns that id and
                // matches the id+".html" that href wrote.
                String name = i==0 ? "index" : lookupIdentityManager().getId(pages.get(i));
                write(new File(outputDir, name+".html"), bodies.get(i));
            }
        } catch (IOException e) {
            throw new RenderingException("Cannot render into "+outputDir, e);
        } catch (TemplateException e) {
            throw new RenderingException(e.getMessage(), e);
        }
    }

    /**
     * Writes the model and every linked object into one page, each in a block with its id.
     * @param http whether links are written for a web server; the helper holds the same flag
     */
    public void generate(Object model, File outputFile, String title, String profile, boolean http) throws RenderingException {
        environment.put("model", model);
        environment.put("title", title);
        environment.put("profile", profile);
        try {
            List<Object> pages = new ArrayList<Object>();
            List<String> bodies = render(model, pages);
            StringBuilder body = new StringBuilder();
            for (int i = 0; i<pages.size(); i++) {
                // The div id is the same id that href turned into "#"+id, so every anchor finds
                // its block.
                body.append("<div id=\"").append(lookupIdentityManager().getId(pages.get(i))).append("\">\n");
                body.append(bodies.get(i)).append("</div>\n");
            }
            write(outputFile, body.toString());
        } catch (IOException e) {
            throw new RenderingException("Cannot render into "+outputFile, e);
        } catch (TemplateException e) {
            throw new RenderingException(e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private IdentityManager<Object> lookupIdentityManager() {
        // This must be the same manager the helper was built with. Otherwise the objects the
        // helper links never reach the list that render walks.
        return context.lookup(IdentityManager.class);
    }

    /**
     * Renders the model's body, then the body of each object that has got an id, until none is
     * left.
     * @param pages filled with the rendered objects, the model first
     * @return their bodies, in the same order
     */
    private List<String> render(Object model, List<Object> pages) throws IOException, TemplateException, RenderingException {
        configuration = new Configuration(Configuration.VERSION_2_3_34);
        // Templates are loaded from the class loader path of the model's package, so they must sit
        // beside the model's class.
        configuration.setClassLoaderForTemplateLoading(context.getClassLoader(), model.getClass().getPackage().getName().replace('.', '/'));
        configuration.setDefaultEncoding("UTF-8");
        // With localized lookup off, only Name.ftl is tried, never locale-suffixed variants.
        configuration.setLocalizedLookup(false);
        List<String> bodies = new ArrayList<String>();
        pages.add(model);
        // Rendering the model gives ids to the objects its page links to, and that fills the list
        // below.
        bodies.add(process(templateFor(model), model, null));
        List<Object> objects = lookupIdentityManager().getObjects();
        // The size is read again on every pass because each rendered object can link new ones. The
        // loop stops once a pass adds no new ids.
        for (int i = 0; i<objects.size(); i++) {
            // The model was already rendered first. It may also have an id from a link to itself.
            if (objects.get(i)!=model) {
                pages.add(objects.get(i));
                bodies.add(process(templateFor(objects.get(i)), objects.get(i), null));
            }
        }
        return bodies;
    }

    /**
     * @return the template named after the object's class, else after one of its interfaces and
     *         theirs, else after its superclass, and so on
     */
    private Template templateFor(Object obj) throws IOException, RenderingException {
        // Search order: the class, then its interfaces, each with its own superinterfaces before
        // the next, then the superclass, and so on.
        for (Class<?> cls = obj.getClass(); cls!=null; cls = cls.getSuperclass()) {
            Template template = templateFor(cls);
            if (template!=null) {
                return template;
            }
        }
        throw new RenderingException("No template for "+obj.getClass().getName(), null);
    }

    private Template templateFor(Class<?> type) throws IOException {
        // With the last argument true, a missing template gives null instead of an exception. Only
        // the simple name counts, so same-named classes in different packages share a template.
        Template template = configuration.getTemplate(type.getSimpleName()+".ftl", null, null, null, true, true);
        for (int i = 0; template==null && i<type.getInterfaces().length; i++) {
            template = templateFor(type.getInterfaces()[i]);
        }
        return template;
    }

    /**
     * @param body null to render the object's body, else the body to put into the layout
     */
    private String process(Template template, Object obj, String body) throws IOException, TemplateException {
        // The environment is copied so object and body stay out of the shared map.
        Map<String, Object> data = new HashMap<String, Object>(environment);
        data.put("object", obj);
        data.put("body", body);
        StringWriter out = new StringWriter();
        template.process(data, out);
        return out.toString();
    }

    private void write(File file, String body) throws IOException, TemplateException {
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            // Every file is wrapped in layout.ftl, which gets the model as object and the rendered
            // body.
            out.write(process(configuration.getTemplate("layout.ftl"), environment.get("model"), body));
        } finally {
            // The file is created before the layout is processed, so a template error leaves it
            // empty. The file is still closed in that case.
            out.close();
        }
    }
}
