<?xml version="1.0" encoding="UTF-8"?>
<!-- View/Print Subtree: the first document and its child documents, listed, then each one's
     content. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="Search.xsl"/>

  <xsl:template match="/Documents">
    <html>
      <xsl:call-template name="head"/>
      <body>
        <h1><xsl:value-of select="Document[1]/@name"/> and its child documents</h1>
        <xsl:apply-templates select="." mode="list"/>
        <xsl:for-each select="Document">
          <h2><xsl:value-of select="@name"/></h2>
          <p class="path"><xsl:value-of select="@uri"/></p>
          <xsl:apply-templates select="*[@pathname]" mode="content"/>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
