<?xml version="1.0" encoding="UTF-8"?>
<!-- One document: the element ReportImpl builds from it (its XML root, or Content holding its
     text) carries pathname, name and cssname. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/*">
    <html>
      <xsl:call-template name="head"/>
      <body>
        <h1><xsl:value-of select="@name"/></h1>
        <p class="path"><xsl:value-of select="@pathname"/></p>
        <xsl:apply-templates select="." mode="content"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="head">
    <head>
      <title><xsl:value-of select="/*/@name"/></title>
      <xsl:if test="/*/@cssname">
        <link rel="stylesheet" type="text/css" href="{/*/@cssname}"/>
      </xsl:if>
    </head>
  </xsl:template>

  <!-- a text document -->
  <xsl:template match="Content[@pathname]" mode="content">
    <pre class="content"><xsl:value-of select="."/></pre>
  </xsl:template>

  <!-- an XML document: each element with its attributes and text, children indented -->
  <xsl:template match="*" mode="content">
    <div class="element">
      <span class="tag"><xsl:value-of select="name()"/></span>
      <xsl:for-each select="@*[name() != 'pathname' and name() != 'cssname']">
        <xsl:text> </xsl:text>
        <span class="attr"><xsl:value-of select="name()"/>="<xsl:value-of select="."/>"</span>
      </xsl:for-each>
      <xsl:apply-templates select="*|text()[normalize-space()]" mode="content"/>
    </div>
  </xsl:template>

  <xsl:template match="text()" mode="content">
    <pre class="text"><xsl:value-of select="."/></pre>
  </xsl:template>
</xsl:stylesheet>
