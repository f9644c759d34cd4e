package com.calvezo.player.ads.customvars;

import java.util.LinkedHashMap;

/**
 * Values by name that fill an ad config's {name} placeholders.
 */
public class CustomVars extends LinkedHashMap<String, String> {
}
