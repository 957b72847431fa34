/*
 * Tests the saved-login list and the login model by building them from LoginSettings, flattening
 * the list into "TYPE url" strings with entries, and comparing whole lists so that order and
 * pseudo entries are checked in one assertion. Each scenario gets a fresh model from model, which
 * fills it through setAvailableCustomers. Each scenario then calls initSelectedCustomer before it
 * reads, changes or removes the selection.
 */
package com.melmetra.login.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melmetra.login.frame.LoginSettings.LoginType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/**
 * The saved-logins rules of the login window: saved logins sorted by the URL's last segment, the
 * pseudo entries "add" and "delete" last, lookup and removal by server URL, the initial selection.
 */
class LoginModelTest {

   /**
    * ALPHA and ZETA share a host, and MID has a host that sorts after theirs. Sorting by host
    * would give ALPHA, ZETA, MID, but the tests expect ALPHA, MID, ZETA, which matches the last
    * segments "alpha" < "mid" < "zeta".
    */
   private static final String ALPHA = "https://one.example/alpha";
   /**
    * The trailing slash on MID still sorts it as "mid". If an empty segment after the slash were
    * the key, MID would sort first.
    */
   private static final String MID = "https://two.example/mid/";
   private static final String ZETA = "https://one.example/zeta";

   /**
    * The user names are copied into an ArrayList because Arrays.asList alone gives a fixed-size
    * view.
    */
   private static LoginSettings saved(String url, String... users) {
      return LoginSettings.createLoginSettings(url, new ArrayList<>(Arrays.asList(users)));
   }

   /** Built as LoginPreferences.fillAvailableCustomers builds it. */
   private static LoginModel model(LoginSettings... saved) {
      LoginModel model = new LoginModel();
      model.setAvailableCustomers(new ArrayList<>(Arrays.asList(saved)));
      return model;
   }

   /**
    * Pseudo entries have an empty server URL, so they render with a trailing space, as in
    * "NEW_LOGIN ".
    */
   private static List<String> entries(ListModel<LoginSettings> list) {
      List<String> entries = new ArrayList<>();
      for (int i = 0; i < list.getSize(); i++) {
         entries.add(list.getElementAt(i).getType() + " " + list.getElementAt(i).getServerUrl());
      }
      return entries;
   }

   @Test
   void savedLoginsAreSortedBeforeAddAndDeleteAndFoundAndRemovedByUrl() {
      // The constructor gets ZETA before ALPHA and add appends MID last, so the expected order
      // shows that both the constructor and add sort the list.
      AvailableLoginSettingsListModel list = new AvailableLoginSettingsListModel(
            new ArrayList<>(Arrays.asList(saved(ZETA, "z"), saved(ALPHA, "a1", "a2"))));
      list.add(saved(MID, "m"));
      assertEquals(Arrays.asList("LOGIN " + ALPHA, "LOGIN " + MID, "LOGIN " + ZETA, "NEW_LOGIN ", "DELETE_LOGIN "), entries(list));
      // find returns the saved entry itself, with its user names in the order they were given.
      assertEquals(Arrays.asList("a1", "a2"), list.find(ALPHA).getUserNames());

      list.remove(MID);
      assertEquals(Arrays.asList("LOGIN " + ALPHA, "LOGIN " + ZETA, "NEW_LOGIN ", "DELETE_LOGIN "), entries(list));
      assertNull(list.find(MID));
   }

   @Test
   void initialSelectionIsCommandLineUrlElseFirstSavedLoginElseNewLogin() {
      // MID is not among the saved logins, so it is selected and inserted in its sorted place.
      // URL, user and password come from the arguments.
      LoginModel fromArgs = model(saved(ZETA, "z"), saved(ALPHA, "a"));
      fromArgs.initSelectedCustomer(MID, "bob", "secret");
      assertEquals(LoginSettings.createLoginSettings(MID), fromArgs.getSelectedCustomer());
      assertEquals(Arrays.asList(MID, "bob", "secret"), Arrays.asList(fromArgs.getCustomerURL(), fromArgs.getUsername(), fromArgs.getPassword()));
      assertEquals(Arrays.asList("LOGIN " + ALPHA, "LOGIN " + MID, "LOGIN " + ZETA, "NEW_LOGIN ", "DELETE_LOGIN "), entries(fromArgs.getAvailableCustomers()));

      // a URL that is already saved is not added twice
      LoginModel knownUrl = model(saved(ALPHA, "a"));
      // The list holds one saved login plus the two pseudo entries, which makes 3.
      knownUrl.initSelectedCustomer(ALPHA, "bob", "");
      assertEquals(3, knownUrl.getAvailableCustomers().getSize());

      LoginModel fromSaved = model(saved(ZETA, "z"), saved(ALPHA, "a"));
      // With a null URL, the first entry in sorted order (ALPHA) is selected even though ZETA was
      // given first.
      fromSaved.initSelectedCustomer(null, "", "");
      assertEquals(LoginSettings.createLoginSettings(ALPHA), fromSaved.getSelectedCustomer());
      assertEquals(ALPHA, fromSaved.getCustomerURL());

      LoginModel nothingSaved = model();
      // A blank URL counts as none. With nothing saved, the selection falls to the new-login
      // pseudo entry with an empty URL.
      nothingSaved.initSelectedCustomer(" ", "", "");
      assertEquals(LoginType.NEW_LOGIN, nothingSaved.getSelectedCustomer().getType());
      assertEquals("", nothingSaved.getCustomerURL());
   }

   @Test
   void selectingASavedLoginFillsUrlAndFirstUserAndRemovalSelectsTheFirstEntry() {
      LoginModel model = model(saved(ALPHA, "a1", "a2"), saved(ZETA, "z"));
      model.initSelectedCustomer(null, "", "");
      // Index 1 is ZETA after sorting. Selecting it takes its first user "z" and leaves the
      // password empty.
      model.setSelectedCustomer(model.getAvailableCustomers().getElementAt(1));
      assertEquals(Arrays.asList(ZETA, "z", ""), Arrays.asList(model.getCustomerURL(), model.getUsername(), model.getPassword()));

      // Removing the selected ZETA moves the selection to the first entry, ALPHA, and its first
      // user "a1".
      model.remove(ZETA);
      assertEquals(Arrays.asList("LOGIN " + ALPHA, "NEW_LOGIN ", "DELETE_LOGIN "), entries(model.getAvailableCustomers()));
      assertEquals(Arrays.asList(ALPHA, "a1"), Arrays.asList(model.getCustomerURL(), model.getUsername()));

      // with no saved login left, the deleted URL does not stay in the model
      model.remove(ALPHA);
      // The selection keeps the LOGIN type, but its URL becomes empty.
      assertEquals(Arrays.asList(LoginType.LOGIN, ""), Arrays.asList(model.getSelectedCustomer().getType(), model.getCustomerURL()));
   }
}
