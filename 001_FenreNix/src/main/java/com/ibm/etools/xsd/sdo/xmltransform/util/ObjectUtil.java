/*
 * Sorts lists of EObjects by one attribute value, and clears attributes whose values print as
 * empty text throughout a containment tree. sort picks an ascending or a descending exchange sort.
 * Both rank values through compare, which puts nulls first and otherwise uses each type's own
 * compareTo. unSetAllEmptyContents is the entry point for SDO data objects and recurses through
 * unSetEmptyContents. The class holds no state, so the shared INSTANCE can be used from anywhere.
 */
package com.ibm.etools.xsd.sdo.xmltransform.util;

import commonj.sdo.DataObject;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Utility class for SDO trees
 */
public class ObjectUtil {
  /**
   * Sorts a list of EObjects by the given attribute, descending if desc is set,
   * otherwise ascending.
   */
  public boolean sort(List list, EFactory eFactory, EAttribute sortBy, boolean desc) {
    // Returns whether any element moved; an empty or single-element list returns false because the
    // loops never run.
    if (desc)
      return sortDesc(list, eFactory, sortBy);
    else
      return sortAsc(list, eFactory, sortBy);
  } //sort

  /**
   * Sorts a list of EObjects in descending order of the given attribute.
   */
  private boolean sortDesc(List list, EFactory eFactory, EAttribute sortBy) {
      boolean bSorted = false;
      Object temp1 = null;
      // The placeholder is made from the first element's class, so the factory must be able to
      // create that class; an empty list skips the factory call entirely.
      if (list.size() > 0)
        temp1 = eFactory.create(((EObject)list.get(0)).eClass());

      // For each position i, every later element that should come before it is swapped in, so
      // after the pass over i the extreme remaining value sits at i.
      for (int i = 0; i < list.size() - 1; i++) {
          for (int j = i + 1; j < list.size(); j++) {
              EObject objI = (EObject) list.get(i);
              EObject objJ = (EObject) list.get(j);
              if (objJ != objI) {
                  //compare the keys
                  Object attrI = objI.eGet(sortBy);
                  Object attrJ = objJ.eGet(sortBy);

                  if ((compare(attrI, attrJ)) < 0 ) {
                      // Position j briefly holds the placeholder so objJ is never in the list
                      // twice, which a list that forbids duplicates, such as a containment EList,
                      // would reject.
                      list.set(j,temp1);
                      list.set(i,objJ);
                      list.set(j,objI);
                      bSorted = true;
                  }
              }
          }
      }
      return bSorted;
  }
  
    private boolean sortAsc(List list, EFactory eFactory, EAttribute sortBy) {
        boolean bSorted = false;
	      Object temp1 = null;
	      if (list.size() > 0) {
	      	EObject e = (EObject) list.get(0);
	        temp1 = eFactory.create(e.eClass());
	      }

        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = i + 1; j < list.size(); j++) {
                EObject objI = (EObject) list.get(i);
                EObject objJ = (EObject) list.get(j);
                if (objJ != objI) {
                    Object attrI = objI.eGet(sortBy);
                    Object attrJ = objJ.eGet(sortBy);

                    // Swaps whenever the earlier value is greater: for [3,1,2], i=0 swaps 3 and 1
                    // to give [1,3,2] and leaves 1 ahead of 2, then i=1 swaps 3 and 2 to give
                    // [1,2,3], and the method returns true.
                    if ((compare(attrI, attrJ)) > 0 ) {
		        list.set(j,temp1);
                        list.set(i,objJ);
                        list.set(j,objI);
                        bSorted = true;
                    }
                }
            }
        }
        return bSorted;
    }

  public int compare(Object attr1, Object attr2) {
    // A null ranks below any value and equal to another null. Each branch below passes attr2
    // straight to compareTo, so both values must be of the same type.
    if (attr1 == null)
      return (attr2 != null) ? -1 : 0; //smaller values shift upwards

    if (attr2 == null)
      return (attr1 != null) ? 1 : 0;  

    if (attr1 instanceof String)
      return ((Comparable) ((String) attr1)).compareTo(attr2);

    if (attr1 instanceof Integer)
      return ((Comparable) ((Integer) attr1)).compareTo(attr2);

    if (attr1 instanceof Short)
      return ((Comparable) ((Short) attr1)).compareTo(attr2);

    if (attr1 instanceof Float)
      return ((Comparable) ((Float) attr1)).compareTo(attr2);

    if (attr1 instanceof Double)
      return ((Comparable) ((Double) attr1)).compareTo(attr2);

    if (attr1 instanceof Boolean) {
      boolean val1 = ((Boolean) attr1).booleanValue();
      boolean val2 = ((Boolean) attr2).booleanValue();

      if (val1 == val2) return 0;

      return val1?1:-1;
    }

    if (attr1 instanceof BigDecimal)
      return ((Comparable) ((BigDecimal) attr1)).compareTo(attr2);

    if (attr1 instanceof com.ibm.math.BigDecimal)
      return ((com.ibm.math.BigDecimal) attr1).compareTo(attr2);

    if (attr1 instanceof Date)
      return ((Comparable) ((Date) attr1)).compareTo(attr2);

    if (attr1 instanceof Time)
      return ((Comparable) ((Time) attr1)).compareTo(attr2);

    if (attr1 instanceof Timestamp)
      return ((Comparable) ((Timestamp) attr1)).compareTo(attr2);

    // Any type not listed ranks below the other value, whatever that value is.
    return -1;
  }

     public void unSetAllEmptyContents(DataObject dataObject) {
        unSetEmptyContents((EObject)dataObject);
    }
    
    public void unSetEmptyContents(EObject eObject) {
        Iterator itr = eObject.eContents().iterator();

        while (itr.hasNext()) {
            EObject eObj = (EObject)itr.next();
            EClass eClass = eObj.eClass();
            
            // Map entries are handled only through their key feature and are not descended into.
            if (eObj instanceof Map.Entry) {
                // map entries: when the value is empty, the entry's "key" feature is unset
                Object value = ((Map.Entry)eObj).getValue();
                
                // String.valueOf makes the test match any value whose text form is empty, such as
                // an empty string; an empty list prints as "[]" and is kept.
                if (null != value && String.valueOf(value).length() == 0) {         
                	EStructuralFeature attr = eClass.getEStructuralFeature("key");
                	if (eObj.eIsSet(attr))
                		eObj.eUnset(attr);
                }
            } else {
            	EList eAllAttributes = eClass.getEAllAttributes();
            	Iterator itr1 = eAllAttributes.iterator();
            	while (itr1.hasNext())
            	{
            		EStructuralFeature attr = (EStructuralFeature)itr1.next(); 
            		Object obj = eObj.eGet(attr);
                
            		if (null != obj && String.valueOf(obj).length() == 0) {
            			if (eObj.eIsSet(attr))
            				eObj.eUnset(attr);
            		}
        		}
                // Recursion reaches every contained object below, but the object first passed in
                // never has its own attributes examined, only its contents.
                unSetEmptyContents(eObj);
            }
        }
    }

  public static ObjectUtil INSTANCE = new ObjectUtil();
}
