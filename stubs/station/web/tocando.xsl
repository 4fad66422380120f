<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text" encoding="UTF-8" media-type="text/html"/>
<xsl:template match="/icestats">
<xsl:value-of select="source[@mount='/radio']/genre"/>&lt;br&gt;<xsl:value-of select="source[@mount='/radio']/title"/>
</xsl:template>
</xsl:stylesheet>
