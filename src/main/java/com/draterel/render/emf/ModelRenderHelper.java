/*
 * Supplies queries over the loaded Ecore model for rendering: documentation text from GenModel
 * annotations, name-sorted classifier lists, multiplicity strings, subtype searches and the
 * diagrams showing an element. It holds EcoreDoc's diagram index and Model by reference, so its
 * results reflect whatever they contain at call time. Subtype lookups walk every object under each
 * root package, so their cost grows with model size.
 */
package com.draterel.render.emf;

import com.draterel.common.Context;
import com.draterel.common.IdentityManager;
import com.draterel.render.RenderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.ETypedElement;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;

/**
 * Render helper for ecore model.
 *
 */
public class ModelRenderHelper extends RenderHelper {
    
    private Map<EObject, List<Diagram>> diagramMap;
    private Model model;
    
    public ModelRenderHelper(
            IdentityManager<?> identityManager,
            File outputDir, 
            Map<EObject, List<Diagram>> diagramMap, 
            Model model, 
            Map<String, Object> env,
            Context context,
            Locale locale,
            boolean http) 
    {
        // The raw cast passes the wildcard-typed manager to the superclass constructor.
        super((IdentityManager) identityManager, outputDir, env, context, locale, http);
        this.diagramMap = diagramMap;
        this.model = model;
    }

    
    /**
     * A package has children when it has subpackages, classifiers or any indexed diagram. A class
     * has them when it has attributes, operations, type parameters or references. Any other
     * object, including a class with only supertypes, gives false.
     */
    public boolean hasChildren(EObject obj) {        
        if (obj instanceof EPackage) {
            EPackage pkg = (EPackage) obj;
            List<Diagram> diagrams = diagramMap.get(pkg);
            return !pkg.getESubpackages().isEmpty() || !pkg.getEClassifiers().isEmpty() || (diagrams!=null && !diagrams.isEmpty());
        } else if (obj instanceof EClass) {
            EClass cls = (EClass) obj;
            return !cls.getEAttributes().isEmpty() || !cls.getEOperations().isEmpty() || !cls.getETypeParameters().isEmpty() || !cls.getEReferences().isEmpty();
        }
        return false;
    }
    
    public List<Diagram> getDiagrams(EObject obj) {
        // The indexed list is sorted in place, so later callers see the new order too. An element
        // with no diagrams gets the shared empty list.
        List<Diagram> diagrams = diagramMap.get(obj);
        if (diagrams==null) {
            diagrams = Collections.emptyList();
        }
        // Sort
        Collections.sort(diagrams, new Comparator<Diagram>() {

            public int compare(Diagram o1, Diagram o2) {
                // Null diagrams, then diagrams with null names, sort after named ones. Named ones
                // compare with String.compareTo, so uppercase names come before lowercase.
                if (o1==null) {
                    return o2==null ? 0 : 1;
                }
                if (o2==null) {
                    return o1==null ? 0 : -1;
                }
                String n1 = o1.getName();
                String n2 = o2.getName();
                if (n1==null) {
                    return n2==null ? 0 : 1;
                }
                return n2==null ? -1 : n1.compareTo(n2);
            }            
        });
       
        return diagrams;
    }
    
    public String getDoc(EModelElement modelElement) {
        // Only the documentation detail of the GenModel annotation is read. The result is "" when
        // there is no such annotation, but null when the annotation lacks that key.
        EAnnotation genModel = modelElement.getEAnnotation("http://www.eclipse.org/emf/2002/GenModel");
        if (genModel==null) {
            return "";
        }
        return genModel.getDetails().get("documentation");
    }
    
    public String firstSentence(EModelElement modelElement) {
        String ret = getDoc(modelElement);
        if (ret==null) {
            return "";
        }
        // Cuts after the first period only when more text follows it. "Holds data. More." gives
        // "Holds data.", while "Ends here." and text without a period come back unchanged.
        int idx = ret.indexOf('.');
        if (idx!=-1 && ret.length()>idx+1) {
            ret = ret.substring(0, idx+1);
        }        
        return ret;
    }
    
    /**
     * Keeps only the EClass instances and returns them as a copy sorted by name.
     */
    public List<EClass> classes(EPackage pkg) {
        List<EClass> ret = new ArrayList<EClass>();
        for (EClassifier c: pkg.getEClassifiers()) {
            if (c instanceof EClass) {
                ret.add((EClass) c);
            }
        }
        
        return sort(ret);
    }
    
    public List<EDataType> dataTypes(EPackage pkg) {
        List<EDataType> ret = new ArrayList<EDataType>();
        for (EClassifier c: pkg.getEClassifiers()) {
            // EEnum extends EDataType, so enums are included here.
            if (c instanceof EDataType) {
                ret.add((EDataType) c);
            }
        }
        
        return sort(ret);        
    }
    
    public boolean isAbstract(EModelElement modelElement) {
        return modelElement instanceof EClass && ((EClass) modelElement).isAbstract();
    }
    
    /**
     * Sorts a copy and leaves the argument untouched; the ordering rules match getDiagrams.
     */
    public <T extends ENamedElement> List<T> sort(List<T> list) {
        List<T> ret = new ArrayList<T>(list);
        
        Collections.sort(ret, new Comparator<T>() {

            public int compare(T o1, T o2) {
                if (o1==null) {
                    return o2==null ? 0 : 1;
                }
                if (o2==null) {
                    return o1==null ? 0 : -1;
                }
                String n1 = o1.getName();
                String n2 = o2.getName();
                if (n1==null) {
                    return n2==null ? 0 : 1;
                }
                return n2==null ? -1 : n1.compareTo(n2);
            }            
        });
       
        return ret;        
    }
    
    public String bounds(ETypedElement ete) {
        // Equal bounds print one number, so 1..1 gives "1". Bounds 0 and UNBOUNDED_MULTIPLICITY
        // (-1) give "*", another lower bound with an unbounded upper gives "1..*", and anything
        // else prints both bounds, as in "0..1".
        if (ete.getLowerBound()==ete.getUpperBound()) {
            return String.valueOf(ete.getLowerBound());
        } else if (ete.getLowerBound()==0 && ete.getUpperBound()==ETypedElement.UNBOUNDED_MULTIPLICITY) {
            return "*";
        } else if (ete.getUpperBound()==ETypedElement.UNBOUNDED_MULTIPLICITY) {
            return ete.getLowerBound()+"..*";
        } else {
            return ete.getLowerBound()+".."+ete.getUpperBound();
        }
    }

    /**
     * Finds direct subclasses only, meaning classes that name cls in their own supertype list.
     * Classes outside the model's root package trees are not found.
     */
    public List<EClass> getSubTypes(EClass cls) {
        List<EClass> ret = new ArrayList<EClass>();
        for (EObject rp: model.getRootPackages()) {
            TreeIterator<EObject> rit = rp.eAllContents();
            while (rit.hasNext()) {
                EObject obj = rit.next();
                if (obj instanceof EClass && ((EClass) obj).getESuperTypes().contains(cls)) {
                    ret.add((EClass) obj);
                }
            }
        }
        
        return ret;
    }
    
    public List<EClass> getAllSubTypes(EClass cls) {
        List<EClass> ret = new ArrayList<EClass>();
        for (EObject rp: model.getRootPackages()) {
            TreeIterator<EObject> rit = rp.eAllContents();
            while (rit.hasNext()) {
                EObject obj = rit.next();
                // getEAllSuperTypes makes the search transitive, and the contains check keeps each
                // class only once.
                if (obj instanceof EClass && ((EClass) obj).getEAllSuperTypes().contains(cls) && !ret.contains(obj)) {
                    ret.add((EClass) obj);
                }
            }
        }
        
        return ret;
    }
    
    public Collection<EObject> getDiagramElements(Diagram diagram) throws Exception {
        List<EObject> diagramElements = new ArrayList<EObject>();
        // Only the diagram's direct child nodes are examined, so elements of nested views are not
        // returned. Nodes whose element is not a named element with a non-null name are skipped.
        for (Object o: diagram.getChildren()) {
            if (o instanceof Node) {
                EObject de = ((Node) o).getElement();
                if (de!=null && de instanceof ENamedElement && ((ENamedElement) de).getName()!=null) {
                    diagramElements.add(de);
                }
            }
        }
        
        return diagramElements;
    }
    
}
