/*
 * Backs a Swing list of stored logins by keeping the caller's own list, sorted in place with
 * LoginSettingsComparator, and appends two fixed entries after it: the new-login entry at index
 * size and the delete-login entry at index size + 1. Adding re-sorts the list and fires an
 * interval-added event at the item's sorted position. Removing by URL matches with equals against
 * a settings object built from that URL, while find compares server URLs directly.
 */
package com.melmetra.login.frame;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

public class AvailableLoginSettingsListModel extends AbstractListModel<LoginSettings> {

   private final List<LoginSettings> data;
   private final LoginSettingsComparator comparator;
   private final LoginSettings newLoginSetting;
   private final LoginSettings deleteLoginSetting;

   public AvailableLoginSettingsListModel(List<LoginSettings> data) {
      this.newLoginSetting = LoginSettings.createNewLoginSettings();
      this.deleteLoginSetting = LoginSettings.createDeleteLoginSettings();
      this.data = data;
      this.comparator = new LoginSettingsComparator();
      Collections.sort(data, this.comparator);
   }

   @Override
   public LoginSettings getElementAt(int index) {
      if (index == this.data.size()) {
         return this.newLoginSetting;
      } else if (index == this.data.size() + 1) {
         return this.deleteLoginSetting;
      }

      return this.data.get(index);
   }

   @Override
   public int getSize() {
      // The two fixed trailing entries are always counted, so an empty list still gives a size of
      // 2.
      return (1 * 2) + this.data.size();
   }

   public void add(LoginSettings ls) {
      if (this.data.add(ls)) {
         Collections.sort(this.data, this.comparator);
         // The index is taken after sorting, so the event reports where the item landed; with
         // equal entries, indexOf reports the first one.
         int indexOf = this.data.indexOf(ls);
         this.fireIntervalAdded(ls, indexOf, indexOf);
      }
   }

   public void remove(String url) {
      LoginSettings ls = LoginSettings.createLoginSettings(url);
      int indexOf = this.data.indexOf(ls);
      if (indexOf >= 0) {
         if (this.data.remove(ls)) {
            this.fireIntervalRemoved(ls, indexOf, indexOf);
         }
      }
   }

   public boolean contains(LoginSettings ls) {
      return this.data.contains(ls);
   }

   public LoginSettings find(String url) {
      for (LoginSettings ls : this.data) {
         if (ls.getServerUrl().equals(url)) {
            return ls;
         }
      }
      return null;
   }

}
