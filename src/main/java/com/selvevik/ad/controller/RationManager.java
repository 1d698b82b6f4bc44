package com.selvevik.ad.controller;

import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigData;
import com.selvevik.ad.model.obj.Ration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Picks the rations of a round: the first by weight, the others, by priority, as fallbacks when
 * the one before fails.
 */
public class RationManager {
	private final AdConfigCenter configCenter;
	private final Random random = new Random();
	private List<Ration> fallbacks = new ArrayList<Ration>();

	public RationManager(AdConfigCenter configCenter) {
		this.configCenter = configCenter;
	}

	/**
	 * Never null: a missing center, config or list gives a new empty list.
	 */
	private List<Ration> getRations() {
		AdConfigData configData = configCenter == null ? null
				: configCenter.adsMogoConfigDataList.getCurConfigData();
		if (configData == null || configData.getRationList() == null) {
			return new ArrayList<Ration>();
		}
		return configData.getRationList();
	}

	public boolean hasRationWeight() {
		double sum = 0;
		for (Ration ration : getRations()) {
			sum += ration.weight;
		}
		return sum > 0;
	}

	/**
	 * With newRound a new round starts with a weighted pick; otherwise the next fallback of the
	 * round is returned, or null when the round is used up.
	 */
	public synchronized Ration getNextRation(boolean newRound) {
		if (!newRound) {
			// Each new round replaces fallbacks, so a leftover from an older round is never
			// returned.
			return fallbacks.isEmpty() ? null : fallbacks.remove(0);
		}
		// A refreshed config is added last: the round moves onto the newest.
		if (configCenter != null && configCenter.adsMogoConfigDataList.size() > 1) {
			configCenter.adsMogoConfigDataList.getConfig(true);
		}
		// This is a copy, because removing the pick and sorting below must not change the config's
		// own list.
		List<Ration> rations = new ArrayList<Ration>(getRations());
		double sum = 0;
		for (Ration ration : rations) {
			sum += ration.weight;
		}
		if (sum <= 0) {
			fallbacks = new ArrayList<Ration>();
			return null;
		}
		// Example: weights 1 and 3 give a sum of 4. An r below 1 picks the first ration, and an r
		// from 1 up to 4 picks the second.
		double r = random.nextDouble() * sum;
		Ration picked = null;
		for (Ration ration : rations) {
			// A ration with weight 0 or less is never picked first, but it stays in the list as a
			// fallback.
			if (ration.weight <= 0) {
				continue;
			}
			// picked is set before the test, so if rounding leaves r at exactly 0, the last
			// positive-weight ration is still picked.
			picked = ration;
			r -= ration.weight;
			if (r < 0) {
				break;
			}
		}
		rations.remove(picked);
		// Fallbacks follow Ration's natural order.
		Collections.sort(rations);
		fallbacks = rations;
		return picked;
	}
}
