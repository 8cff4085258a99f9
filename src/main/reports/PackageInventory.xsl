<?xml version="1.0" encoding="UTF-8"?>
<!-- A package inventory: the package and its contents. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="Document.xsl"/>

  <xsl:template match="PackageInventory" mode="content">
    <table class="details">
      <tr><th>Version</th><td><xsl:value-of select="@version"/></td></tr>
      <tr><th>Package</th><td><xsl:value-of select="@packagepath"/></td></tr>
      <tr><th>Author</th><td><xsl:value-of select="@author"/></td></tr>
      <tr><th>Created</th><td><xsl:value-of select="@datecreated"/></td></tr>
      <tr><th>Signed</th><td><xsl:value-of select="@signed"/></td></tr>
      <tr><th>Sealed</th><td><xsl:value-of select="@sealed"/></td></tr>
    </table>
    <h2>Contents</h2>
    <table class="list">
      <tr><th>Kind</th><th>Path</th><th>Version</th><th>Author</th><th>Modified</th><th>Main Process</th></tr>
      <xsl:for-each select="Contents/*">
        <tr>
          <td><xsl:value-of select="name()"/></td>
          <td><xsl:value-of select="@path"/></td>
          <td><xsl:value-of select="@version"/></td>
          <td><xsl:value-of select="@author"/></td>
          <td><xsl:value-of select="@datemodified"/></td>
          <td><xsl:value-of select="@mainProcess"/></td>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
