/*
 * Checks RationManager's rounds against a config built in memory. manager() puts the given rations
 * into a fresh AdConfigCenter's config list under country us, and each test reads rounds through
 * getNextRation: true starts a round, false gives the next fallback.
 */
package com.selvevik.ad.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigData;
import com.selvevik.ad.model.obj.Extra;
import com.selvevik.ad.model.obj.Ration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The round rules: a weighted first pick, the rest by priority, then null. */
public class RationManagerTest {

	/**
	 * Sets only nid, weight and priority; other fields keep their defaults.
	 */
	static Ration ration(String nid, double weight, int priority) {
		Ration ration = new Ration();
		ration.nid = nid;
		ration.weight = weight;
		ration.priority = priority;
		return ration;
	}

	static RationManager manager(Ration... rations) {
		AdConfigCenter center = new AdConfigCenter();
		ArrayList<Ration> list = new ArrayList<Ration>();
		for (Ration r : rations) {
			list.add(r);
		}
		center.adsMogoConfigDataList.addConfig(new AdConfigData(new Extra(), list, "us"));
		return new RationManager(center);
	}

	@Test
	public void roundIsWeightedPickThenFallbacksByPriority() {
		// The fallbacks come in ascending priority. With a first, b (1) then c (2) give "bc"; with
		// b first, c (2) then a (3) give "ca". c, at weight 0, is never first.
		RationManager manager = manager(ration("a", 75, 3), ration("b", 25, 1), ration("c", 0, 2));
		Map<String, Integer> firsts = new HashMap<String, Integer>();
		// 2000 rounds, so a's expected 75% share is checked within 0.05.
		for (int i = 0; i < 2000; i++) {
			String first = manager.getNextRation(true).nid;
			firsts.merge(first, 1, Integer::sum);
			StringBuilder rest = new StringBuilder();
			for (Ration r = manager.getNextRation(false); r != null; r = manager.getNextRation(false)) {
				rest.append(r.nid);
			}
			assertEquals(first.equals("a") ? "bc" : "ca", rest.toString());
		}
		assertNull(firsts.get("c"));
		assertEquals(0.75, firsts.get("a") / 2000.0, 0.05);
	}

	@Test
	public void noWeightNoRound() {
		RationManager manager = manager(ration("a", 0, 1));
		assertFalse(manager.hasRationWeight());
		assertNull(manager.getNextRation(true));
		assertNull(manager.getNextRation(false));
		// An empty center also reports no weight.
		assertFalse(new RationManager(new AdConfigCenter()).hasRationWeight());
	}
}
