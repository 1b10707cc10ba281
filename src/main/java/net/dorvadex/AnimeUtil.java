/*
 * Builds small HTML pages for a WebView and reads lists of XAnime from XML fetched from a URL.
 * scalePic and scaleVid both hand an inline page to WebView.loadData. parseXML and episodeXML
 * follow one path: a factory from newDocumentBuilderFactory with external entities switched off,
 * parse() to fetch the document and close the stream, normalize, then one XAnime per matching
 * element, built from child nodes at fixed positions.
 */
package net.dorvadex;

import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AnimeUtil {

    /**
     * The viewport meta tag sets the page width to width at an initial scale of 0.65. The negative
     * 8px margins cancel the body's default margin, so the image starts at the top-left corner.
     */
    public void scalePic(WebView w, int width, String image) {
        String data = "<html><head><title>Example</title><meta name=\"viewport\""
                + " content=\"width=" + width + ", initial-scale=0.65 \" /></head>";
        data += "<body><img style=\"margin-left:-8px;margin-top:-8px;\" width=\"" + width + "\" src=\"" + image + "\" /></body></html>";
        // The markup is passed as built, so an image link containing a double quote would end the
        // src attribute early.
        w.loadData(data, "text/html", null);
    }

    public void scaleVid(WebView w, int width, String image) {
        String data = "<html><head><title>Example</title></head>";
        data += "<body><div id='my-video'></div><script type='text/javascript'>\n"
                + "    jwplayer('my-video').setup({\n"
                + "        file: 'http://s1000.animepremium.tv/fdl.php?id=77860',\n"
                + "        image: 'http://s1000.animepremium.tv/thumb/mp/rgi1zmn5ubmh.html.jpg',\n"
                + "        skin: 'bekle'\n"
                + "    });\n"
                + "</script></body></html>";
        w.loadData(data, "text/html", null);
    }

    /**
     * Returns one entry per anime element in document order, and an empty list when there are
     * none. System.gc() only asks the runtime to collect before the parse.
     */
    public ArrayList<XAnime> parseXML(String link) throws Exception {
        System.gc();
        ArrayList<XAnime> lstAnime = new ArrayList<XAnime>();
        URL urlparse = new URL(link);

        DocumentBuilderFactory dbf = newDocumentBuilderFactory();
        DocumentBuilder db = dbf.newDocumentBuilder();

        Document doc = parse(db, urlparse);
        // normalize merges adjacent text nodes, so each child element read below returns its whole
        // text in one call.
        doc.getDocumentElement().normalize();

        NodeList nodeList = doc.getElementsByTagName("anime");

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            NodeList nodeChild = node.getChildNodes();
            // Indexes 1 and 3 assume whitespace text nodes between child elements. Children laid
            // out as [text, element, text, element, text] put the two elements at 1 and 3. If an
            // element has fewer children, item() returns null and the call throws, which ends the
            // whole parse.
            lstAnime.add(new XAnime(nodeChild.item(1).getTextContent(), nodeChild.item(3).getTextContent(), null, null));
        }
        return lstAnime;
    }

    public ArrayList<XAnime> episodeXML(String link) throws Exception {
        ArrayList<XAnime> lstAnime = new ArrayList<XAnime>();
        URL urlparse = new URL(link);

        DocumentBuilderFactory dbf = newDocumentBuilderFactory();
        DocumentBuilder db = dbf.newDocumentBuilder();

        Document doc = parse(db, urlparse);
        doc.getDocumentElement().normalize();

        NodeList nodeList = doc.getElementsByTagName("episode");

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            NodeList nodeChild = node.getChildNodes();
            // Uses the same layout with a third element at index 5, which becomes the third
            // argument.
            lstAnime.add(new XAnime(nodeChild.item(1).getTextContent(), nodeChild.item(3).getTextContent(), nodeChild.item(5).getTextContent(), null));
        }
        return lstAnime;
    }

    /**
     * If the parser rejects these features, the factory is still returned, just without them.
     */
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Keep the parser from resolving external entities of the remote document
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Parser does not support these features
        }
        return dbf;
    }

    /**
     * Shared by both parsers: reads the document at the link and closes the stream, also when
     * parsing throws.
     */
    private static Document parse(DocumentBuilder db, URL link) throws Exception {
        InputStream in = link.openStream();
        try {
            return db.parse(new InputSource(in));
        } finally {
            in.close();
        }
    }

}
