package com.solbetor.finder.loaders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.controllers.GamesController;
import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.objects.response.StandardResponseEntry;
import com.solbetor.finder.objects.response.games.PrizeEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loads a games service path (leaders, statistics, prize legend, credit code, spin and win) with
 * the signed-in game user's id and the given query, and hands the Response to the callback on the
 * main thread under LOADED.
 */
public class GamesLoader extends StandardJSONLoader {
	public static final int LOADED = 4711;

	private final String path;
	private final String query;
	private final Callback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The query is appended as it is: "&Key=value" pairs, already URL-encoded.
	 */
	public GamesLoader(Context context, String path, String query, Callback callback) {
		super(new Response(), context);
		this.path = path;
		this.query = query;
		this.callback = callback;
	}

	@Override
	protected String generateUrlString(Context context) {
		return GBApplication.getInstance().getAppSettings().getWebUrl() + path + "?GameUserId="
			+ GamesController.getId(context, GamesController.NO_ID) + query;
	}

	@Override
	protected void finish() {
		if (callback != null) {
			handler.post(() -> callback.callback(LOADED, responseObject));
		}
	}

	/**
	 * The flat answer: its values, the prizes it lists as PrizeEntry, and its message.
	 */
	public static class Response extends StandardResponseEntry {
		private static final long serialVersionUID = 1L;

		private transient Map<String, Object> values;
		private final ArrayList<PrizeEntry> prizes = new ArrayList<PrizeEntry>();

		@SuppressWarnings("unchecked")
		@Override
		public void useOtherValues(Map<String, Object> map, Context context) {
			super.useOtherValues(map, context);
			values = map;
			if (map.get("Prizes") instanceof List) {
				for (Object prize : (List<Object>) map.get("Prizes")) {
					PrizeEntry entry = new PrizeEntry();
					entry.useOtherValues((Map<String, Object>) prize, context);
					prizes.add(entry);
				}
			}
		}

		/** True when nothing was read or the server answered with an error. */
		public boolean failed() {
			return values == null || getErrorCode() != 0;
		}

		public String getMessage() {
			if (getDialog() != null) {
				return getDialog().getText();
			}
			return values == null ? "Error connecting to the server." : getString(values, "Message", "");
		}

		public String getTitle() {
			return getDialog() != null ? getDialog().getTitle() : null;
		}

		public int getInt(String key) {
			return values == null ? 0 : getDoubleAsInt(values, key, 0);
		}

		@SuppressWarnings("unchecked")
		public List<Object> getList(String key) {
			return values != null && values.get(key) instanceof List ? (List<Object>) values.get(key) : new ArrayList<Object>();
		}

		public List<PrizeEntry> getPrizes() {
			return prizes;
		}

		/**
		 * The answer as text: one line per leader or prize, else one line per value.
		 */
		@SuppressWarnings("unchecked")
		public String toText() {
			StringBuilder text = new StringBuilder();
			for (Object leader : getList("Leaders")) {
				Map<String, Object> leaderValues = (Map<String, Object>) leader;
				text.append(getString(leaderValues, "Rank", "")).append(". ").append(getString(leaderValues, "Name", "")).append(": ")
					.append(getString(leaderValues, "CreditsWon", "0")).append(" credits won\n");
			}
			for (PrizeEntry prize : prizes) {
				text.append(prize.getName()).append(": ").append(prize.getAwardMessage()).append(" (").append(prize.getCount())
					.append(" to win until ").append(prize.getEndDateString()).append(")\n");
			}
			if (text.length() == 0 && values != null) {
				for (Map.Entry<String, Object> value : new TreeMap<String, Object>(values).entrySet()) {
					if (!value.getKey().endsWith("Code") && !(value.getValue() instanceof Map || value.getValue() instanceof List)) {
						text.append(value.getKey().replaceAll("(?<=[a-z])(?=[A-Z])", " ")).append(": ")
							.append(getString(values, value.getKey(), "")).append('\n');
					}
				}
			}
			return text.toString().trim();
		}
	}
}
