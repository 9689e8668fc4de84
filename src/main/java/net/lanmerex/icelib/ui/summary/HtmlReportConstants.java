/*
 * Collects the HTML tag strings that HtmlReportGenerator, which implements this interface, writes
 * to build its report, letting it use them unqualified. Plain tags are written as they are.
 * Templates carry a %…% placeholder that the generator swaps for real text with String.replace
 * before writing, such as %STYLE_INFORMATION% turned into a width and border style for a table.
 */
package net.lanmerex.icelib.ui.summary;

/**
 * Each field is implicitly public, static and final, and each value is a compile-time constant. No
 * value ends with a line separator, so a page built only from these comes out as one long line. A
 * template written without its replace call puts the placeholder text itself into the page. Values
 * substituted for %CLASS_NAME% only take effect when they match classes in the inlined stylesheet,
 * such as row1, row2, tableHeader and totalRow used by the generator.
 */
public interface HtmlReportConstants
{
        /**&nbsp;*/                                     String HTML_SPACE = "&nbsp;";                          
        /**<html>*/                                       String HTML = "<html>";                                
        /**</html>*/                                      String HTML_CLOSE = "</html>";                         
        /**<head>*/                                      String HTML_HEAD = "<head>";                           
        /**</head>*/                                     String HTML_HEAD_CLOSE = "</head>";                    
        /**<body>*/                                      String HTML_BODY = "<body>";                           
        /**</body>*/                                     String HTML_BODY_CLOSE = "</body>";                    
        /**<title>*/                                     String HTML_TITLE = "<title>";                         
        /**</title>*/                                    String HTML_TITLE_CLOSE = "</title>";                  
        /**<hr>*/                                        String HTML_RULE = "<hr>";                             
        /**<br>*/                                        String HTML_BREAK = "<br>";                            
        /**<style type="text/css"> */                    String HTML_STYLE = "<style type=\"text/css\">";       
        /**</style>*/                                    String HTML_STYLE_CLOSE = "</style>";                  
        /**<script type="text/javascript">*/             String HTML_SCRIPT = "<script type=\"text/javascript\">";
        /**</script>*/                                   String HTML_SCRIPT_CLOSE = "</script>";                 
        /**<table>*/                                     String HTML_TABLE = "<table>";                          
        /**</table>*/                                    String HTML_TABLE_CLOSE = "</table>";                   
        /**<table style="%STYLE_INFORMATION%">*/         String HTML_TABLE_STYLE = "<table style=\"%STYLE_INFORMATION%\">";          
        /**<table style="%STYLE_INFORMATION%" cellpadding="0" cellspacing="0">*/ String HTML_TABLE_STYLE_NO_COL_SPACING = "<table style=\"%STYLE_INFORMATION%\" cellpadding=\"0\" cellspacing=\"0\">";
        /**<table id="%ID%">*/                            String HTML_TABLE_ID = "<table id=\"%ID%\">";                           
        /**<tr>*/                                         String HTML_TABLE_ROW = "<tr>";                         
        /**</tr>*/                                        String HTML_TABLE_ROW_CLOSE = "</tr>";                  
        /**<tr class="%CLASS_NAME%">*/                    String HTML_TABLE_ROW_CLASS = "<tr class=\"%CLASS_NAME%\">";             
        /**<td>*/                                        String HTML_TABLE_COL = "<td>";                         
        /**</td>*/                                       String HTML_TABLE_COL_CLOSE = "</td>";                  
        /**<td align="%ALIGN%">*/                         String HTML_TABLE_COL_ALIGN = "<td align=\"%ALIGN%\">";                 
        /**<td style="%STYLE_INFORMATION%">*/             String HTML_TABLE_COL_STYLE = "<td style=\"%STYLE_INFORMATION%\">";     
        /**<td class="%CLASS_NAME%">*/                    String HTML_TABLE_COL_CLASS = "<td class=\"%CLASS_NAME%\">";             
        /**<div>*/                                        String HTML_DIV = "<div>";                             
        /**</div>*/                                       String HTML_DIV_CLOSE = "</div>";                      
        /**<div style="%STYLE_INFORMATION%">*/            String HTML_DIV_STYLE = "<div style=\"%STYLE_INFORMATION%\">";          
        /**<span>*/                                      String HTML_SPAN = "<span>";                           
        /**</span>*/                                     String HTML_SPAN_CLOSE = "</span>";                    
        /**<span class="%CLASS_NAME%">*/                 String HTML_SPAN_CLASS = "<span class=\"%CLASS_NAME%\">";
}
