package com.privovia.repository.core;

import com.privovia.repository.IDocument;

/**
 * <p>Document representing a collection.</p>
 *
 */
public class DJCollectionDocument extends DJDocument {

      public DJCollectionDocument(String docType, DJCollection parentCol)
      {
        super(docType, parentCol);
      }
      
      public DJCollectionDocument(String docType, DJCollection parentCol, IDocument d)
      {
        super(docType, parentCol, d);
      }
  
      /**
      * Return true because a collection can
      * have child documents.
      */
      @Override
      public boolean hasChildren() { return true; }
  
      /**
      * Return the type of this document.
      */
      @Override
      public String getType() { return "Collection"; }
}
