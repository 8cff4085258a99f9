package com.privovia.repository.core;

/**
 * Single-method contract for metadata that renders itself as text for an XML document.
 */
public interface FormattedMetadata {
    // return formatted metadata for attachment to XML document
    String getFormattedContent();
}
