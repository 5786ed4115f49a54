/*
 * Round-trips command objects through MsgHandler: getDocString writes an object as text that names
 * its class, and getObject reads text back into a given class. The tests check the class-name
 * markers other screens dispatch on, field values that keep spaces or stay null, a nested list of
 * points, skipping of unknown elements, and a MsgException on malformed text.
 */
package com.altavex.slide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altavex.command.GraffitiCommand;
import com.altavex.command.GraffitiPoint;
import com.altavex.command.InCome;
import com.altavex.command.SeedCommand;
import com.altavex.command.SlideCommand;
import com.altavex.slide.util.exception.MsgException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MsgHandlerTest {

	private final MsgHandler mh = MsgHandler.getInstance();

	@Test
	public void changePageIsFoundByAudienceAndReadBack() throws MsgException {
		SlideCommand cmd = new SlideCommand();
		cmd.setMessageType("changePage");
		cmd.setRemoteIp("10.0.0.7");
		// The spaces around the name must survive the round trip unchanged.
		cmd.setSlideName(" deck ");
		cmd.setSelection("/sdcard/deck/2.jpg");
		cmd.setFromClass("GraffitiView");
		String text = mh.getDocString(cmd);

		// AudienceServerCallBack's dispatch order: not a seed, not graffiti, a slide command.
		assertTrue(text.indexOf("SeedCommand") < 0 && text.indexOf("GraffitiCommand") < 0);
		// The check is > 0 rather than >= 0, so the class name must not be the very first
		// character of the text.
		assertTrue(text.indexOf("SlideCommand") > 0);
		assertTrue(text.contains("changePage"));

		SlideCommand back = (SlideCommand) mh.getObject(text, SlideCommand.class);
		assertEquals("changePage", back.getMessageType());
		assertEquals("10.0.0.7", back.getRemoteIp());
		assertEquals(" deck ", back.getSlideName());
		assertEquals("/sdcard/deck/2.jpg", back.getSelection());
		assertEquals("GraffitiView", back.getFromClass());
		// A field that was never set reads back as null, not as an empty string.
		assertNull(back.getUrl());
	}

	@Test
	public void seedOfferPassesListenerFilterAndReadsBack() throws MsgException {
		SeedCommand seed = new SeedCommand();
		seed.setMessageType("send");
		seed.setSeedUrl("http://10.0.0.7:8016/s/2");
		seed.setSharePassword("cGFzcw==");
		String text = mh.getDocString(seed);

		// ListenerActivty takes a UDP seed only when it is a SeedCommand without "get".
		assertTrue(text.indexOf("SeedCommand") > 0);
		// The search covers the whole text, so any field value containing "get" would also make
		// the listener skip the seed.
		assertTrue(text.indexOf("get") < 0);

		SeedCommand back = (SeedCommand) mh.getObject(text, SeedCommand.class);
		assertEquals("send", back.getMessageType());
		assertEquals("http://10.0.0.7:8016/s/2", back.getSeedUrl());
		assertEquals("cGFzcw==", back.getSharePassword());
		// The full-house flag was not set, so it reads back as null; ListenAndJoinTest shows that
		// a set flag makes the listener refuse the join.
		assertNull(back.getFullHouse());
	}

	@Test
	public void graffitiKeepsItsPoints() throws MsgException {
		GraffitiCommand cmd = new GraffitiCommand();
		cmd.setRemoteIp("10.0.0.7");
		cmd.setTouch_start_X("12.5");
		List<GraffitiPoint> points = new ArrayList<GraffitiPoint>();
		for (int i = 1; i <= 2; i++) {
			GraffitiPoint p = new GraffitiPoint();
			// With i = 1 and 2 the points are (1.5, 10) and (3.0, 20), so index 1 below is the
			// second point.
			p.setX(i * 1.5f);
			p.setY(i * 10f);
			points.add(p);
		}
		cmd.setList(points);
		String text = mh.getDocString(cmd);
		assertTrue(text.indexOf("GraffitiCommand") > 0);
		assertTrue(text.indexOf("10.0.0.7") > 0);

		GraffitiCommand back = (GraffitiCommand) mh.getObject(text, GraffitiCommand.class);
		assertEquals("12.5", back.getTouch_start_X());
		assertEquals(2, back.getList().size());
		assertEquals(3.0f, back.getList().get(1).getX(), 0f);
		assertEquals(20f, back.getList().get(1).getY(), 0f);
	}

	@Test
	public void joinRequestCarriesIComeIn() throws MsgException {
		InCome in = new InCome();
		in.setMessageType("iComeIn");
		String text = mh.getDocString(in);
		assertTrue(text.indexOf("iComeIn") != -1);
		assertEquals("iComeIn", ((InCome) mh.getObject(text, InCome.class)).getMessageType());
	}

	@Test
	public void unknownElementsAreSkipped() throws MsgException {
		// boxOnly is not a SlideCommand field; reading skips it and still fills messageType from
		// the element after it.
		SlideCommand back = (SlideCommand) mh.getObject(
				"<SlideCommand><boxOnly>1</boxOnly><messageType>quit</messageType></SlideCommand>",
				SlideCommand.class);
		assertEquals("quit", back.getMessageType());
	}

	@Test(expected = MsgException.class)
	public void brokenTextThrows() throws MsgException {
		// messageType is closed by the SlideCommand end tag, so the text is not well-formed and
		// reading fails.
		mh.getObject("<SlideCommand><messageType>quit</SlideCommand>", SlideCommand.class);
	}
}
