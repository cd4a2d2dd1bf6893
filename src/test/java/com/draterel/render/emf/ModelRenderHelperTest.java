/*
 * Unit tests for the helper methods that the EMF templates call: documentation text, bounds text,
 * sorting and the test for child entries. JUnit makes a new instance for each test, so each test
 * starts with a fresh helper, identity manager and diagram map.
 */
package com.draterel.render.emf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draterel.common.DefaultContext;
import com.draterel.common.IdentityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.junit.Test;

/**
 * The rules that the pages rest on.
 */
public class ModelRenderHelperTest {

    private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;

    /**
     * The helper is given this map and reads it on each call, so entries a test adds later are
     * still seen.
     */
    private Map<EObject, List<Diagram>> diagramMap = new IdentityHashMap<EObject, List<Diagram>>();

    /**
     * A null output directory and a null locale are enough here, since none of the tested methods
     * writes files or formats dates; a context with no parent creates whatever it is asked for.
     */
    private ModelRenderHelper helper = new ModelRenderHelper(new IdentityManager<Object>(), null, diagramMap, new Model(),
            new HashMap<String, Object>(), new DefaultContext(getClass().getClassLoader(), null), null, false);

    private static EClass named(String name) {
        EClass cls = ECORE.createEClass();
        cls.setName(name);
        return cls;
    }

    private static Diagram diagram(String name) {
        Diagram diagram = NotationFactory.eINSTANCE.createDiagram();
        diagram.setName(name);
        return diagram;
    }

    @Test
    public void testDocAndFirstSentence() {
        EClass cls = named("A");
        // With no GenModel annotation the documentation is the empty string, but with an
        // annotation that has no documentation entry it is null; firstSentence gives the empty
        // string in both cases.
        assertEquals("", helper.getDoc(cls));
        assertEquals("", helper.firstSentence(cls));
        EAnnotation genModel = ECORE.createEAnnotation();
        genModel.setSource("http://www.eclipse.org/emf/2002/GenModel");
        cls.getEAnnotations().add(genModel);
        assertNull(helper.getDoc(cls));
        assertEquals("", helper.firstSentence(cls));
        genModel.getDetails().put("documentation", "Holds data. More.");
        assertEquals("Holds data. More.", helper.getDoc(cls));
        // The text is cut after the first period. Text without a period is returned whole.
        assertEquals("Holds data.", helper.firstSentence(cls));
        genModel.getDetails().put("documentation", "Holds data.");
        assertEquals("Holds data.", helper.firstSentence(cls));
        genModel.getDetails().put("documentation", "No period");
        assertEquals("No period", helper.firstSentence(cls));
    }

    @Test
    public void testBounds() {
        EAttribute attribute = ECORE.createEAttribute();
        // An upper bound of -1 is shown as *; equal bounds show one number. For example, {0, -1}
        // gives "*", not "0..*". A single attribute is reused, and both bounds are reset for each
        // case.
        int[][] cases = {{1, 1}, {0, -1}, {1, -1}, {0, 1}, {2, 5}};
        String[] expected = {"1", "*", "1..*", "0..1", "2..5"};
        for (int i = 0; i<cases.length; i++) {
            attribute.setLowerBound(cases[i][0]);
            attribute.setUpperBound(cases[i][1]);
            assertEquals(expected[i], helper.bounds(attribute));
        }
    }

    @Test
    public void testSortAndDiagramsPutNullsLast() {
        EClass a = named("a");
        EClass b = named("b");
        EClass unnamed = named(null);
        List<ENamedElement> list = Arrays.<ENamedElement>asList(null, unnamed, b, a);
        assertEquals(Arrays.<ENamedElement>asList(a, b, unnamed, null), helper.sort(list));
        assertEquals(Arrays.<ENamedElement>asList(null, unnamed, b, a), list);

        Diagram da = diagram("a");
        Diagram db = diagram("b");
        Diagram dn = diagram(null);
        diagramMap.put(a, new ArrayList<Diagram>(Arrays.asList(dn, db, da)));
        assertEquals(Arrays.asList(da, db, dn), helper.getDiagrams(a));
        // A class with no entry in the map gives an empty list, not null.
        assertTrue(helper.getDiagrams(b).isEmpty());
    }

    @Test
    public void testHasChildren() {
        EClass sub = named("Sub");
        sub.getESuperTypes().add(named("Super"));
        // A supertype alone does not count as a child entry, but a structural feature does; a
        // package counts once it has diagrams in the map.
        assertFalse(helper.hasChildren(sub));
        sub.getEStructuralFeatures().add(ECORE.createEAttribute());
        assertTrue(helper.hasChildren(sub));

        EPackage pkg = ECORE.createEPackage();
        assertFalse(helper.hasChildren(pkg));
        diagramMap.put(pkg, new ArrayList<Diagram>(Arrays.asList(diagram("d"))));
        assertTrue(helper.hasChildren(pkg));
    }
}
