/*
 * Lists the UI languages the client offers, each with a locale key, a display name and a Locale
 * parsed from the key when the constants are built. It maps arbitrary locales or language strings
 * onto one of these constants, with EN_GB as the final fallback. Matching walks the constants in
 * declaration order, so earlier constants win ties.
 */
package com.melmetra.login;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supported Locales
 *
 */
public enum SupportedLocale {
   CS_CZ("cs_CZ", "Čeština"),
   DE_DE("de_DE", "Deutsch"),
   DE_CH("de_CH", "Deutsch (Schweiz)"),
   EN_GB("en_GB", "English"),
   EN_AU("en_AU", "English (Australia)"),
   SV_SE("sv_SE", "English (Sweden)"),
   EN_US("en_US", "English (United States)"),
   ES_ES("es_ES", "Español"),
   FR_FR("fr_FR", "Français"),
   FR_CH("fr_CH", "Français (Suisse)"),
   IT_IT("it_IT", "Italiano"),
   IT_CH("it_CH", "Italiano (Svizzera)"),
   PL_PL("pl_PL", "Język polski"),
   TR_TR("tr_TR", "Türkçe"),
   ZH_CN("zh_CN", "中文");

   private final Locale locale;
   private static final Logger logger = LoggerFactory.getLogger("com.melmetra.xpro.client.SupportedLocale");

   private final String displayName;
   private final String localeKey;

   private SupportedLocale(String localeKey, String displayName) {
      this.localeKey = localeKey;
      this.displayName = displayName;
      this.locale = getLocaleForString(localeKey);
   }

   public Locale getLocale() {
      return locale;
   }

   public String getDisplayName() {
      return displayName;
   }

   public String getLocaleKey() {
      return localeKey;
   }

   /**
    * Tries an exact language-and-country match first, then a language-only match. For example,
    * de_AT has no exact match and returns DE_DE, the first German constant, while ja_JP returns
    * EN_GB.
    */
   public static SupportedLocale findSupportedLocale(Locale l) {
      for (SupportedLocale sup : values()) {
         if (sup.getLocale().getCountry().equals(l.getCountry()) && sup.getLocale().getLanguage().equals(l.getLanguage())) {
            return sup;
         }
      }
      for (SupportedLocale sup : values()) {
         if (sup.getLocale().getLanguage().equals(l.getLanguage())) {
            return sup;
         }
      }
      return EN_GB;
   }

   /**
    * Null means no override and uses the JVM default locale. A two-letter string is taken as a
    * bare language, so "fr" gives FR_FR. Anything else is parsed as a full key.
    */
   public static SupportedLocale findSupportedLocale(String overwriteLanguage) {
      if (overwriteLanguage == null) {
         return findSupportedLocale(Locale.getDefault());
      } else if (overwriteLanguage.length() != 2) {
         try {
            return findSupportedLocale(SupportedLocale.getLocaleForString(overwriteLanguage));
         } catch (IllegalArgumentException x) {
            logger.warn("Wrong locale format:" + overwriteLanguage);
            // When parsing fails, the part before the first underscore is retried. A key such as
            // "it_ch", which toLocale rejects for its lowercase country, falls back to "it" and
            // returns IT_IT.
            if (overwriteLanguage.length() > 2 && overwriteLanguage.indexOf('_') > 0) {
               return findSupportedLocale(overwriteLanguage.substring(0, overwriteLanguage.indexOf('_')));
            }
         }
      } else {
         for (SupportedLocale sup : values()) {
            if (sup.getLocale().getLanguage().equals(overwriteLanguage)) {
               return sup;
            }
         }
      }
      return EN_GB;
   }

   private static Locale getLocaleForString(String localeString) {
      if (localeString == null) {
         return Locale.getDefault();
      }
      return LocaleUtils.toLocale(localeString);
   }

   public static List<String> getSupportedLocaleStrings() {
      SupportedLocale[] values = values();
      List<String> localeStrings = new ArrayList<>(values.length);
      for (SupportedLocale locale : values) {
         localeStrings.add(locale.getLocaleKey());
      }
      return localeStrings;
   }

   public static class DisplayNameComparator implements Comparator<SupportedLocale> {

      @Override
      public int compare(SupportedLocale o1, SupportedLocale o2) {
         // The collator follows the current default locale, which LoginPreferences sets at
         // startup, so the order of display names depends on the chosen language.
         final Collator collator = Collator.getInstance();
         return collator.compare(o1.getDisplayName(), o2.getDisplayName());
      }
   }
}
