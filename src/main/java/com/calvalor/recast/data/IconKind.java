package com.calvalor.recast.data;

import android.content.Context;

/**
 * Kinds of weather an icon set draws, and how the weather sources' condition codes map onto them.
 */
public enum IconKind {

	SUNNY("sunny"),
	MOSTLYSUNNY("mostlysunny"),
	MOSTLYCLOUDY("mostlycloudy"),
	CLOUDY("cloudy"),
	STORM("storm"),
	CHANCEOFSTORM("chanceofstorm"),
	RAIN("rain"),
	SNOW("snow"),
	SNOWSTORM("snowstorm"),
	ICY("icy"),
	DUST("dust"),
	FOG("fog"),
	HAZE("haze"),
	WINDY("windy"),
	FLURRIES("flurries"),
	CHANCEOFRAIN("chanceofrain"),
	CHANCEOFSNOW("chanceofsnow"),
	THUNDERSTORM("thunderstorm"),
	SLEET("sleet"),
	CHANCEOFTHUNDERSTORM("chanceofthunderstorm"),
	LIGHTRAIN("lightrain");

	// MSN skycodes 0 - 47
	private static final IconKind[] MSN_KINDS = {
		STORM, STORM, STORM, THUNDERSTORM, THUNDERSTORM, SLEET, SLEET, SLEET,
		ICY, LIGHTRAIN, ICY, RAIN, RAIN, FLURRIES, FLURRIES, SNOWSTORM,
		SNOW, ICY, SLEET, DUST, FOG, HAZE, HAZE, WINDY,
		WINDY, ICY, CLOUDY, MOSTLYCLOUDY, MOSTLYCLOUDY, MOSTLYSUNNY, MOSTLYSUNNY, SUNNY,
		SUNNY, MOSTLYSUNNY, MOSTLYSUNNY, SLEET, SUNNY, CHANCEOFTHUNDERSTORM, CHANCEOFTHUNDERSTORM, CHANCEOFRAIN,
		RAIN, CHANCEOFSNOW, SNOWSTORM, SNOWSTORM, null, CHANCEOFRAIN, CHANCEOFSNOW, CHANCEOFTHUNDERSTORM
	};

	// World Weather Online weather codes
	private static final int[] WWO_CODES = {
		113, 116, 119, 122, 143, 176, 179, 182, 185, 200,
		227, 230, 248, 260, 263, 266, 281, 284, 293, 296,
		299, 302, 305, 308, 311, 314, 317, 320, 323, 326,
		329, 332, 335, 338, 350, 353, 356, 359, 362, 365,
		368, 371, 374, 377, 386, 389, 392, 395
	};

	private static final IconKind[] WWO_KINDS = {
		SUNNY, MOSTLYSUNNY, MOSTLYCLOUDY, CLOUDY, HAZE, CHANCEOFRAIN, CHANCEOFSNOW, SLEET, ICY, CHANCEOFTHUNDERSTORM,
		SNOWSTORM, SNOWSTORM, FOG, FOG, LIGHTRAIN, LIGHTRAIN, ICY, ICY, LIGHTRAIN, LIGHTRAIN,
		RAIN, RAIN, RAIN, RAIN, ICY, ICY, SLEET, SLEET, FLURRIES, FLURRIES,
		SNOW, SNOW, SNOW, SNOWSTORM, ICY, LIGHTRAIN, RAIN, RAIN, SLEET, SLEET,
		FLURRIES, SNOW, ICY, ICY, THUNDERSTORM, THUNDERSTORM, STORM, STORM
	};

	private final String value;

	IconKind(String value) {
		this.value = value;
	}

	public static IconKind fromValue(String value) {
		IconKind[] kinds = IconKind.values();
		for (int i = 0; i < kinds.length; i++) {
			if (kinds[i].value.equalsIgnoreCase(value)) {
				return kinds[i];
			}
		}
		return null;
	}

	/**
	 * The kind for a weather source's condition code; the condition text decides when the code is unknown.
	 */
	public static IconKind resolveKind(Context context, int code, String description, WeatherSource source) {
		IconKind kind = null;
		if (source == WeatherSource.msn_weather) {
			if (code >= 0 && code < MSN_KINDS.length) {
				kind = MSN_KINDS[code];
			}
		} else if (source == WeatherSource.wwo_weather) {
			for (int i = 0; i < WWO_CODES.length; i++) {
				if (WWO_CODES[i] == code) {
					kind = WWO_KINDS[i];
					break;
				}
			}
		}
		if (kind == null) {
			kind = getIconState(context, description);
		}
		return kind;
	}

	/**
	 * The kind for a condition text ("Partly Cloudy", "chance_of_rain", ...), or null.
	 */
	public static IconKind getIconState(Context context, String condition) {
		if (condition == null) {
			return null;
		}
		String text = condition.toLowerCase().replace("_", "").replace(" ", "").replace("-", "");
		IconKind kind = fromValue(text);
		if (kind != null) {
			return kind;
		}
		boolean chance = text.contains("chance") || text.contains("scattered") || text.contains("isolated")
				|| text.contains("possible") || text.contains("patchy");
		if (text.contains("thunder") || text.contains("tstorm")) {
			kind = chance ? CHANCEOFTHUNDERSTORM : THUNDERSTORM;
		} else if (text.contains("storm") || text.contains("tornado") || text.contains("hurricane")) {
			kind = chance ? CHANCEOFSTORM : STORM;
		} else if (text.contains("blizzard") || text.contains("blowingsnow") || text.contains("heavysnow")) {
			kind = SNOWSTORM;
		} else if (text.contains("sleet") || text.contains("rainandsnow") || text.contains("snowandrain")) {
			kind = SLEET;
		} else if (text.contains("flurr")) {
			kind = FLURRIES;
		} else if (text.contains("snow")) {
			kind = chance ? CHANCEOFSNOW : SNOW;
		} else if (text.contains("ice") || text.contains("icy") || text.contains("freezing") || text.contains("hail")) {
			kind = ICY;
		} else if (text.contains("drizzle") || text.contains("lightrain")) {
			kind = LIGHTRAIN;
		} else if (text.contains("rain") || text.contains("shower")) {
			kind = chance ? CHANCEOFRAIN : RAIN;
		} else if (text.contains("fog")) {
			kind = FOG;
		} else if (text.contains("haze") || text.contains("mist") || text.contains("smoke")) {
			kind = HAZE;
		} else if (text.contains("dust") || text.contains("sand")) {
			kind = DUST;
		} else if (text.contains("wind") || text.contains("blustery")) {
			kind = WINDY;
		} else if (text.contains("mostlycloudy")) {
			kind = MOSTLYCLOUDY;
		} else if (text.contains("partly") || text.contains("mostlysunny") || text.contains("mostlyclear")
				|| text.contains("fair")) {
			kind = MOSTLYSUNNY;
		} else if (text.contains("cloud") || text.contains("overcast")) {
			kind = CLOUDY;
		} else if (text.contains("sun") || text.contains("clear") || text.contains("hot")) {
			kind = SUNNY;
		}
		return kind;
	}

	@Override
	public final String toString() {
		return this.value;
	}
}
