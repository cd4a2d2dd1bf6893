/*
 * Holds the root packages and diagrams that EcoreDoc collects, exposed as live mutable lists that
 * callers add to directly; ModelRenderHelper scans its root packages for subclasses.
 */
package com.draterel.render.emf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.Diagram;

/**
 * Transient model aggregated from the diagrams
 *
 */
public class Model {
    
    private List<EObject> rootPackages = new ArrayList<EObject>();
    private List<Diagram> diagrams = new ArrayList<Diagram>();
    
    public List<EObject> getRootPackages() {
        return rootPackages;
    }
    public List<Diagram> getDiagrams() {
        return diagrams;
    }

}
