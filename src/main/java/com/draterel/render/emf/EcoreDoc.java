/*
 * Loads a GMF diagram resource through EMF and renders documentation for the Ecore packages its
 * diagrams show, either as a directory of pages or as a single page. execute checks the output
 * settings, loads the resource with an XMI factory registered for every extension, and indexes
 * each diagram that has an element by the element it depicts. It then collects the root packages
 * of those elements into a Model and hands both to a ReportGenerator through a ModelRenderHelper
 * placed in the environment. The setters reject setting both outputDir and outputFile, and main
 * drives the same path from the command line.
 */
package com.draterel.render.emf;

import com.draterel.common.Context;
import com.draterel.common.DefaultContext;
import com.draterel.common.IdentityManager;
import com.draterel.render.RenderingException;
import com.draterel.render.ReportGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationPackage;

/**
 * Ant task for generating Ecore model documentation.
 *
 */
public class EcoreDoc extends Task {
    
    /**
     * @param locale the locale to set
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Path of the diagram resource: resolved against the project base directory when running in
     * Ant, otherwise used as a URI string when no such file exists.
     */
    private String diagram;
    private File outputDir;
    private File outputFile;
    /**
     * Null unless setLocale is called; passed as is to the render helper.
     */
    private Locale locale;
    /**
     * False unless set; passed both to the render helper and to either generate call.
     */
    private boolean http;
    
    /* (non-Javadoc)
         * @see org.apache.tools.ant.Task#execute()
         */
        public void execute() throws BuildException {
            // Taken before any loading, so the renderStart value in env also covers resource
            // loading and index building.
            long start = System.currentTimeMillis();
            // Needed besides the setter checks, because the setters only reject setting both, not
            // setting neither.
            if (outputDir==null && outputFile==null) {
                throw new BuildException("Either outputdir or outputfile must be set.");            
            }
            
            // Also creates missing parent directories; an existing directory is left as it is.
            if (outputDir!=null && !outputDir.exists()) {
                outputDir.mkdirs();
            }
            // Initialize the model
            ResourceSet resourceSet = new ResourceSetImpl();
    
            // Register the default resource factory -- only needed for stand-alone!
            resourceSet
                .getResourceFactoryRegistry()
                .getExtensionToFactoryMap()
                .put("*", new XMIResourceFactoryImpl());
        
            // Register the package for the GMF runtime
            resourceSet.getPackageRegistry().put(
                "http://www.eclipse.org/gmf/runtime/1.0.2/notation",
                NotationPackage.eINSTANCE);
            
            // Outside Ant, as when started from main, getProject is null and a relative path
            // resolves against the working directory.
            File file = getProject()==null ? new File(diagram) : new File(getProject().getBaseDir(), diagram);
            // A path naming an existing regular file becomes an absolute file URI; anything else,
            // such as a directory or a missing file, is passed through unchanged as a URI string.
            URI uri = file.isFile() ? URI.createFileURI(file.getAbsolutePath()) : URI.createURI(diagram);
            // With loadOnDemand set to true EMF loads the resource now, and load errors come out
            // of getResource as runtime exceptions rather than as a BuildException.
            Resource resource = resourceSet.getResource(uri, true);
        
            Model model = new Model();
            
            ReportGenerator generator = new ReportGenerator();
            Map<String,Object> env = new HashMap<String,Object>();
            env.put("renderStart", start);
            Context context = new DefaultContext(EcoreDoc.class.getClassLoader(), null);
            IdentityManager<?> identityManager = context.lookup(IdentityManager.class);
            
            // In single-page mode the helper's output directory is the output file's parent.
            // diagramMap and model are still empty here and are filled below through the same
            // references before generate runs.
            env.put("renderHelper", new ModelRenderHelper(identityManager, outputDir==null ? outputFile.getParentFile() : outputDir, diagramMap, model, env, context, locale, http));
            generator.setEnvironment(env);            
            generator.setContext(context);
            
            // Build reverse diagram index
            for (EObject obj: resource.getContents()) {
                mapDiagram(obj);
                // eAllContents walks every nested object but not obj itself, hence the separate
                // mapDiagram call above.
                TreeIterator<EObject> it = obj.eAllContents();
                while (it.hasNext()) {
                    EObject next = it.next();
                    mapDiagram(next);                   
                }
            }
            
            // Only top-level contents are listed as diagrams; nested diagrams are indexed above
            // but never added to the model.
            for (EObject obj: resource.getContents()) {
                if (obj instanceof Diagram) {
                    Diagram diagram = (Diagram) obj;

                    
                    EObject diagramElement = diagram.getElement();
                    if (diagramElement instanceof EPackage) {
                        EPackage pkg = (EPackage) diagramElement;
                        // Climbs to the outermost package, so a diagram of a nested package a.b.c
                        // adds package a.
                        while (pkg.getESuperPackage()!=null) {
                            pkg = pkg.getESuperPackage();
                        }
                        
                        // Several diagrams within one package tree therefore add its root only
                        // once.
                        if (!model.getRootPackages().contains(pkg)) {
                            model.getRootPackages().add(pkg);
                        }
                    } else if (diagramElement instanceof EClassifier) {
                        // A diagram of a single classifier also contributes the root of the
                        // package tree that holds it.
                        EPackage pkg = ((EClassifier) diagramElement).getEPackage();
                        while (pkg.getESuperPackage()!=null) {
                            pkg = pkg.getESuperPackage();
                        }                           
                        
                        if (!model.getRootPackages().contains(pkg)) {
                            model.getRootPackages().add(pkg);
                        }
                    }                    
                    
                    // Every top-level diagram is listed, even when its element is null or neither
                    // a package nor a classifier.
                    model.getDiagrams().add(diagram);
                } else {
                    // Other top-level objects are reported and skipped rather than failing the
                    // build.
                    System.err.println("Unexpected contents: "+obj);
                }
            }
            
            try {
                // Without outputDir the whole model goes into outputFile in onepage mode;
                // otherwise the generator writes into the directory.
                if (outputDir==null) {
                    generator.generate(model, outputFile, "Model documentation", "onepage", http);
                } else {
                    generator.generate(model, outputDir, "Model documentation", http);
                }
            } catch (RenderingException e) {
                // Wrapping makes rendering failures fail the Ant build.
                throw new BuildException(e);
            }
            
        }

        /**
         * @return the diagram
         */
        public String getDiagram() {
            return diagram;
        }

        /**
         * @param diagram the diagram to set
         */
        public void setDiagram(String diagram) {
            this.diagram = diagram;
        }

        /**
         * @return the outputDir
         */
        public File getOutputDir() {
            return outputDir;
        }

        /**
         * @param outputDir the outputDir to set
         */
        public void setOutputDir(File outputDir) {
            // Ant calls one setter per attribute, so whichever of the two attributes is set second
            // throws.
            if (this.outputFile!=null) {
                throw new BuildException("outputdir and outputfile are mutually exclusive");            
            }
            this.outputDir = outputDir;
        }

        /**
         * @return the outputFile
         */
        public File getOutputFile() {
            return outputFile;
        }

        /**
         * @param outputFile the outputFile to set
         */
        public void setOutputFile(File outputFile) {
            if (outputDir!=null) {
                throw new BuildException("outputdir and outputfile are mutually exclusive");            
            }
            this.outputFile = outputFile;
        }

        /**
         * @return the http
         */
        public boolean isHttp() {
            return http;
        }

        /**
         * @param http the http to set
         */
        public void setHttp(boolean http) {
            this.http = http;
        }
        
        /**
         * Held by each task, so runs in one JVM neither share nor keep each other's models.
         * Identity keys match model objects by reference, not by equals.
         */
        private Map<EObject, List<Diagram>> diagramMap = new IdentityHashMap<EObject, List<Diagram>>();
        
        public static void main(String[] args) throws Exception {
            System.out.println("Command line parameters: <diagram file> <output dir> [http]");
            System.out.println("Example: mymodel.ecorediag model-doc");
            EcoreDoc documenter = new EcoreDoc();
            documenter.setDiagram(args[0]);
            documenter.setOutputDir(new File(args[1]));
            // Only an exact third argument "http" turns http on. With fewer than two arguments,
            // args indexing throws ArrayIndexOutOfBoundsException after the usage text is printed.
            documenter.setHttp(args.length>2 ? "http".equals(args[2]) : false);
            documenter.execute();
        }
        

        /**
         * Appends the diagram to the list for the element it depicts, creating that list on first
         * use. Diagrams without an element are not indexed, and several diagrams of one element
         * keep the order in which they were found.
         */
        private void mapDiagram(EObject next) {
            if (next instanceof Diagram) {
                Diagram diagram = (Diagram) next;
                EObject diagramElement = diagram.getElement();
                if (diagramElement!=null) {
                    List<Diagram> diagrams = diagramMap.get(diagramElement);
                    if (diagrams==null) {
                        diagrams = new ArrayList<Diagram>();
                        diagramMap.put(diagramElement, diagrams);
                    }
                    diagrams.add(diagram);
                }
            }
        }        

}
