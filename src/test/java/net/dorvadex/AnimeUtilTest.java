/*
 * Robolectric tests of AnimeUtil. parseXML is fed a temporary file through its file URI, so no
 * server is needed. The two page builders load HTML into a shared WebView, and the tests read that
 * HTML back from the WebView's shadow, which records the last data loaded.
 */
package net.dorvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class AnimeUtilTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh WebView and no loaded
     * page carries over between tests.
     */
    private final WebView webView = new WebView(RuntimeEnvironment.getApplication());

    @Test
    public void parseXmlReadsEachAnimeIntoAnItem() throws Exception {
        // A temporary file read through a file URI stands in for the served list, so the test
        // needs no network.
        File list = File.createTempFile("list", ".xml");
        Files.write(list.toPath(), ("<list>\n"
                + "    <anime>\n        <name>Comet Riders</name>\n        <link>http://localhost/a.xml</link>\n    </anime>\n"
                + "    <anime>\n        <name>Iron Tide</name>\n        <link>http://localhost/b.xml</link>\n    </anime>\n"
                + "</list>\n").getBytes(StandardCharsets.UTF_8));

        // Each anime element becomes one item in document order, with its name and link taken from
        // the child elements; here two elements give two items.
        ArrayList<XAnime> items = new AnimeUtil().parseXML(list.toURI().toString());

        assertEquals(2, items.size());
        assertEquals("Comet Riders", items.get(0).getName());
        assertEquals("http://localhost/a.xml", items.get(0).getLink());
        assertEquals("Iron Tide", items.get(1).getName());
        assertEquals("http://localhost/b.xml", items.get(1).getLink());
    }

    @Test
    public void scalePicShowsTheImageAtTheWidthOfTheViewport() throws Exception {
        new AnimeUtil().scalePic(webView, 320, "http://localhost/pic.png");

        String page = shadowOf(webView).getLastLoadData().data;
        // Parsing the page as XML also checks that it is well-formed: an unclosed tag would make
        // this call throw before any assertion runs.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8)));
        Element meta = (Element) doc.getElementsByTagName("meta").item(0);
        assertEquals("viewport", meta.getAttribute("name"));
        // Only the width part is pinned; everything after "width=320," in the viewport content may
        // change without failing the test.
        assertTrue(meta.getAttribute("content").startsWith("width=320,"));
        Element img = (Element) doc.getElementsByTagName("img").item(0);
        assertEquals("320", img.getAttribute("width"));
        assertEquals("http://localhost/pic.png", img.getAttribute("src"));
    }

    @Test
    public void scaleVidLoadsThePlayerPage() {
        // Only the player page shell is checked here, not where the passed link ends up inside it.
        new AnimeUtil().scaleVid(webView, 320, "http://localhost/pic.png");

        assertEquals("text/html", shadowOf(webView).getLastLoadData().mimeType);
        String page = shadowOf(webView).getLastLoadData().data;
        assertTrue(page.contains("<div id='my-video'></div>"));
        assertTrue(page.contains("jwplayer('my-video').setup({"));
    }
}
