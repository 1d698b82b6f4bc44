/*
 * Checks how AdItlAdapter.parseS2sXml turns a MogoADJson answer into an S2sEntity. It covers
 * filled fields, network entries turned into rations, failure on a foreign root or a bad number,
 * and the rich-media page fetched over HTTP from ad_url. Each test builds its own adapter through
 * adapter(), so the ration type the parser overwrites never carries from one test to the next.
 */
package com.selvevik.ad.adp.s2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.model.obj.S2sEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StubServer;

/** The rules of the s2s answer (<MogoADJson>) as AdItlAdapter.parseS2sXml reads them. */
@RunWith(RobolectricTestRunner.class)
public class AdItlXmlTest {

	/**
	 * Builds an adapter on a fresh ration with a null first argument, which the parse paths tested
	 * here run with. The type is set to 2000 so that the answer's own type can be seen replacing
	 * it.
	 */
	private static AdItlAdapter adapter() {
		Ration ration = new Ration();
		ration.type = 2000;
		return new AdItlAdapter(null, ration);
	}

	@Test
	public void answerFillsEntityAndNetworksBecomeRations() throws Exception {
		AdItlAdapter adapter = adapter();
		// ad_html arrives as escaped XML text, and the parser must unescape it:
		// &lt;b&gt;hi&lt;/b&gt; comes back as <b>hi</b> below.
		S2sEntity e = adapter.parseS2sXml("<MogoADJson><status>1</status><ad_html>&lt;b&gt;hi&lt;/b&gt;</ad_html>"
				+ "<la_type>1</la_type><wh>320,480</wh><sid>s1</sid><adsize>5</adsize><ach>3</ach><type>1027</type>"
				+ "<imp_url><url>http://i/1</url><url>http://i/2</url></imp_url><clk_url><url>http://c/1</url></clk_url>"
				+ "<ad_res><type>8</type><closable>1</closable><clkUrl>http://v/c</clkUrl><ext>mp4</ext><url>http://v/f</url></ad_res>"
				+ "<networks><nw t=\"2027\"><AppID>a1</AppID></nw><nw t=\"2045\"><AppID>a2</AppID><Pos>p2</Pos></nw></networks>"
				+ "</MogoADJson>");
		assertEquals("<b>hi</b>", e.getAd_html());
		assertEquals(1, e.getLa_type());
		assertEquals("320,480", e.getWh());
		assertEquals(5, e.getAdSize());
		assertEquals(3, e.getAch());
		// Repeated url children keep their document order in the list.
		assertEquals(Arrays.asList("http://i/1", "http://i/2"), e.getImp_url());
		assertEquals(Arrays.asList("http://c/1"), e.getClk_url());
		// The answer's type replaces the ration's; a type inside ad_res is the video type.
		assertEquals(1027, adapter.getRation().type);
		assertEquals(8, e.getVideoType());
		assertEquals(1, e.getVideoClosable());
		assertEquals("http://v/c", e.getVideoClkUrl());
		assertEquals("http://v/f", e.getVideoUrl());
		// nw's attribute less 2000 is the ration type; one child's text is the key, several a JSON object.
		assertEquals(2, e.getNetworks().size());
		// For t="2027", 2027 - 2000 = 27, and the single AppID child's text a1 becomes the key as
		// it stands.
		assertEquals(27, e.getNetworks().get(0).type);
		assertEquals("a1", e.getNetworks().get(0).key);
		assertEquals(45, e.getNetworks().get(1).type);
		// Two children (AppID, Pos) give a JSON object keyed by tag name, so the key has to be
		// parsed back before it can be read.
		JSONObject key = new JSONObject(e.getNetworks().get(1).key);
		assertEquals("a2", key.getString("AppID"));
		assertEquals("p2", key.getString("Pos"));

		// The entity travels to AdWebView as a Serializable extra, networks and all.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A Java serialization round trip throws NotSerializableException if the entity or any
		// network Ration inside it is not Serializable.
		new ObjectOutputStream(bytes).writeObject(e);
		S2sEntity back = (S2sEntity) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("a1", back.getNetworks().get(0).key);
	}

	@Test
	public void brokenAnswersGiveNoEntity() throws Exception {
		// A root other than MogoADJson yields null rather than an entity, even with a known child
		// inside.
		assertNull(adapter().parseS2sXml("<other><ad_html>x</ad_html></other>"));
		try {
			// rm is read as a number, so the text yes throws NumberFormatException out of the
			// parse instead of being skipped.
			adapter().parseS2sXml("<MogoADJson><rm>yes</rm></MogoADJson>");
			fail("a non-number in a number tag aborts the parse");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void richMediaPageIsFetchedFromAdUrl() throws Exception {
		// The server is stopped in finally so that a failed assertion does not leave it running
		// for later tests.
		StubServer server = new StubServer();
		try {
			server.put("api2.adsmogo.com", "/rm/page.html", "<script src=\"mraid.js\"></script>");
			// rm=1 makes the parser fetch ad_url itself, and the body served at that host and path
			// must come back unchanged as rmHtml.
			S2sEntity e = adapter().parseS2sXml("<MogoADJson><rm>1</rm><ad_url>http://api2.adsmogo.com/rm/page.html</ad_url></MogoADJson>");
			assertEquals("<script src=\"mraid.js\"></script>", e.getRmHtml());
		} finally {
			server.stop();
		}
	}
}
