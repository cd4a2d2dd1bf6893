/*
 * Runs the EcoreDoc tool on the library example, both through its main method and through the
 * example's Ant build, and checks the HTML it writes. The expected ids such as id3 or id12 come
 * from the order in which rendering first links each object, so the assertions are tied to the
 * output of the current templates. Each test writes into its own folder under target, so the tests
 * do not read each other's pages.
 */
package com.draterel.render.emf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

/**
 * Runs EcoreDoc on the example as a command and as an Ant task.
 */
public class EcoreDocTest {

    /**
     * Reads as UTF-8, the encoding the report generator writes with.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** @return the page that the link named name on the page points to */
    private static String follow(File dir, String page, String name) throws Exception {
        // Takes the first link whose text is exactly name; the assertion fails with name as its
        // message when the page has no such link.
        Matcher m = Pattern.compile("href=\"([^\"]+)\">"+name+"</a>").matcher(page);
        assertTrue(name, m.find());
        return read(new File(dir, m.group(1)));
    }

    @Test
    public void testCommand() throws Exception {
        File dir = new File("target/test-command");
        EcoreDoc.main(new String[] {"example/library.ecorediag", dir.getPath()});
        String index = read(new File(dir, "index.html"));
        // The literal strings, newlines included, match the template output byte for byte, so any
        // whitespace change in a template breaks these checks.
        assertTrue(index.contains("people</a><ul>\n<li><a href=\"id3.html\">Member</a>\n<ul><li>name</li></ul>"));
        assertTrue(index.contains(">Item</a> (abstract)\n<ul><li>title</li><li>year</li><li>isOlderThan</li></ul>"));
        assertTrue(index.contains(">Genre</a></li>\n<li><a href=\"id9.html\">Catalogue</a></li>\n<li><a href=\"id10.html\">Overview</a>"));

        String item = follow(dir, index, "Item");
        assertTrue(item.contains("<div>Anything that the library lends. Each item has a <b>title</b>.</div>"));
        assertTrue(item.contains("Direct subtypes: <a href=\"id5.html\">Book</a></p>"));
        // All subtypes also lists indirect ones: Atlas appears here but not under direct subtypes.
        assertTrue(item.contains("All subtypes: <a href=\"id5.html\">Book</a>, <a href=\"id4.html\">Atlas</a></p>"));
        assertTrue(item.contains("title: <a href=\"id12.html\">EString</a> [1]"));
        assertTrue(item.contains("year: <a href=\"id13.html\">EInt</a> [0..1]"));
        assertTrue(item.contains("isOlderThan(year: <a href=\"id13.html\">EInt</a> [1]): <a href=\"id14.html\">EBoolean</a>"));
        // A bound of [1..*] on Book and [*] on Library checks the bounds text on real pages, not
        // only in the unit test.
        assertTrue(follow(dir, index, "Book").contains("[1..*]"));
        assertTrue(follow(dir, index, "Library").contains("[*]"));
        assertTrue(follow(dir, item, "EString").contains("<p>java.lang.String</p>"));

        String diagram = follow(dir, index, "Catalogue");
        assertTrue(diagram.contains("Shows <a href=\"id1.html\">library</a>"));
        assertTrue(diagram.contains(">Item</a> Anything that the library lends.</li>\n<li><a href=\"id5.html\">Book</a> </li>"));
        assertTrue(follow(dir, index, "Genre").contains("<li>fiction = 0 </li>\n<li>science = 1 Books on facts.</li>"));
    }

    @Test
    public void testCommandHttp() throws Exception {
        File dir = new File("target/test-http");
        // The third argument, http, makes links to the model page read "./", so no page may
        // mention index.html, even though index.html is still written to disk.
        EcoreDoc.main(new String[] {"example/library.ecorediag", dir.getPath(), "http"});
        String page = read(new File(dir, "id1.html"));
        assertTrue(page.contains("<a href=\"./\">Model documentation</a>"));
        assertFalse(page.contains("index.html"));
    }

    private static Project antProject() {
        Project project = new Project();
        project.init();
        // Surefire sets the system property basedir, which Ant would otherwise take.
        project.setBasedir("example");
        // Relative paths in build.xml resolve against the base directory, so it must be set before
        // the project is configured.
        ProjectHelper.configureProject(project, new File("example/build.xml"));
        return project;
    }

    @Test
    public void testAntPages() throws Exception {
        antProject().executeTarget("pages");
        String index = read(new File("target/library-doc/index.html"));
        // The pages target is expected to write the footer date in French, so the French name of
        // the current month must appear.
        assertTrue(index.contains(new SimpleDateFormat("MMMM", Locale.FRENCH).format(new Date())));
        assertTrue(index.contains("<a href=\"id1.html\">library</a>"));
    }

    @Test
    public void testAntOnePage() throws Exception {
        antProject().executeTarget("onepage");
        String page = read(new File("target/library-doc.html"));
        // Each href must be a fragment that names one of the div blocks the one-page layout
        // writes. The count check keeps the test from passing when the page has no links at all.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        int links = 0;
        for (; m.find(); links++) {
            assertTrue(m.group(1), m.group(1).startsWith("#"));
            assertTrue(m.group(1), page.contains("<div id=\""+m.group(1).substring(1)+"\">"));
        }
        assertTrue(links>20);
        assertTrue(page.contains("<li>science = 1 Books on facts.</li>"));
    }

    @Test
    public void testAntRefusesNeitherOrBothOutputs() {
        EcoreDoc task = new EcoreDoc();
        task.setProject(antProject());
        task.setDiagram("library.ecorediag");
        try {
            task.execute();
            fail();
        } catch (BuildException e) {
            assertEquals("Either outputdir or outputfile must be set.", e.getMessage());
        }
        task.setOutputDir(new File("target/both"));
        try {
            // The setter itself throws once outputdir is set; fail() catches a setter that accepts
            // the second output.
            task.setOutputFile(new File("target/both.html"));
            fail();
        } catch (BuildException e) {
            assertEquals("outputdir and outputfile are mutually exclusive", e.getMessage());
        }
    }
}
