<?xml version="1.0" encoding="UTF-8"?>
<!-- A list of documents as SearchReport builds it: Documents/Document, with the details as
     attributes, ChildDocument and ParentDocument uris, and the document's own report input. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="Document.xsl"/>

  <xsl:template match="/Documents">
    <html>
      <xsl:call-template name="head"/>
      <body>
        <h1><xsl:value-of select="@name"/></h1>
        <xsl:apply-templates select="." mode="list"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="Documents[@impactView = 'true']" mode="list">
    <table class="list">
      <tr><th>Type</th><th>Document</th><th>References</th><th>Referenced By</th><th>Status</th></tr>
      <xsl:for-each select="Document">
        <tr>
          <td><xsl:value-of select="@type"/></td>
          <td><xsl:value-of select="@uri"/></td>
          <td><xsl:for-each select="ChildDocument"><div><xsl:value-of select="@uri"/></div></xsl:for-each></td>
          <td><xsl:for-each select="ParentDocument"><div><xsl:value-of select="@uri"/></div></xsl:for-each></td>
          <td><xsl:value-of select="@status"/></td>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>

  <xsl:template match="Documents" mode="list">
    <xsl:variable name="detail" select="@showDetail = 'true'"/>
    <p><xsl:value-of select="count(Document)"/> documents</p>
    <table class="list">
      <tr>
        <th>Type</th><th>Document</th><th>Collection</th><th>Matches</th>
        <xsl:if test="$detail"><th>Version</th><th>Author</th><th>Created</th><th>Modified</th><th>Description</th></xsl:if>
      </tr>
      <xsl:for-each select="Document">
        <tr>
          <td><xsl:value-of select="@type"/></td>
          <td><xsl:value-of select="@name"/></td>
          <td><xsl:value-of select="@collection"/></td>
          <td><xsl:value-of select="@matches"/></td>
          <xsl:if test="$detail">
            <td><xsl:value-of select="@version"/></td>
            <td><xsl:value-of select="@author"/></td>
            <td><xsl:value-of select="@created"/></td>
            <td><xsl:value-of select="@modified"/></td>
            <td><xsl:value-of select="@description"/></td>
          </xsl:if>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
