/*
 * Builds a modal dialog that lists saved logins as check boxes with a select-all control, labeling
 * each by its server URL. The full list is stored on the PM before the inner View is created,
 * because the View reads it to fill the check-box list and to compute the labels. The check-box
 * list is tied to the value model for the model's deletableLogins property.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.frame.LoginSettings;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.InxCheckBoxList;
import com.melmetra.login.ui.InxLabel;
import com.melmetra.login.ui.InxPanel;
import com.melmetra.login.ui.dialog.AbstractInxDialog;
import com.melmetra.login.ui.dialog.ButtonActions;
import com.melmetra.login.ui.dialog.DialogView;
import com.melmetra.login.ui.dialog.InxDialog;
import com.melmetra.login.ui.renderer.StringListCellRenderer;
import com.melmetra.login.util.LoginDisplayUrlHelper;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class DeleteLoginDialog extends InxDialog<DeleteLoginModel> {

    public DeleteLoginDialog(JFrame owner, DeleteLoginModel model, List<LoginSettings> logins) {
        super(owner);
        this.setModal(true);
        this.setName("dlg_deleteLogin");
        DeleteLoginPM pm = this.initPM(model);
        pm.setDeletableLogins(logins);
        this.setPM(pm);
        this.setView(new View(pm));
        this.setButtonActions(ButtonActions.buildOkCancel(new AbstractInxDialog.CloseAction(false), new AbstractInxDialog.CloseAction(true)));
    }

    private DeleteLoginPM initPM(DeleteLoginModel model) {
        DeleteLoginPM pm = new DeleteLoginPM(model);

        pm.setDialogTitle(I18N.translate("DeleteLoginDialog.Title"));
        pm.setTitle(I18N.translate("DeleteLoginDialog.Header"));

        return pm;
    }

    class View extends DialogView {

        private DeleteLoginPM pm;

        private InxCheckBoxList<LoginSettings> cbl_logins;
        private JComponent cbl_listPanel;
        private JComponent component;

        public View(DeleteLoginPM pm) {
            this.pm = pm;
            this.initComponents();
            this.component = buildLayout();
        }

        private JComponent buildLayout() {
            // The info label sits on top, and the list with its select-all control fills the rest.
            JPanel cnt = new InxPanel(new BorderLayout());
            cnt.add(new InxLabel(I18N.translate("DeleteLoginDialog.InfoLabel")), BorderLayout.NORTH);
            cnt.add(this.cbl_listPanel, BorderLayout.CENTER);
            return cnt;
        }

        private void initComponents() {
            cbl_logins = new InxCheckBoxList<LoginSettings>(
            	this.pm.getDeletableLogins(),
            	null,
				this.pm.getModel(DeleteLoginModel.PROPERTYNAME_DELETABLE_LOGINS));
            
            cbl_logins.setCellRenderer(new StringListCellRenderer<LoginSettings>() {

                @Override
                protected String getItemText(LoginSettings item) {
                	// The URLs of every offered login are gathered on each call, so
                	// getDisplayValue can shape this item's label relative to the others.
                	List<String> allUrls = new ArrayList<>();
                	for (LoginSettings ls : pm.getDeletableLogins()) {
						allUrls.add(ls.getServerUrl());
					}
                	
					String[] values = LoginDisplayUrlHelper.getDisplayValue(item.getServerUrl(), allUrls);
					// values[0] is always shown, and values[1] is appended in parentheses only
					// when non-null. For example, {"a", "b"} renders as "a (b)".
					if (values[1] == null) {
						return values[0];
					} else {
						return values[0] + " (" + values[1] + ")";
					}
                }
            });

            cbl_logins.setName("LoginList");
            // buildLayout places the returned wrapper, not cbl_logins itself, so the select-all
            // control appears with the list.
            cbl_listPanel = cbl_logins.extendBySelectAll(I18N.translate("SelectVisibleColumnsPanel.Select_all"));
            // Guarded so that an empty login list gets no selection; otherwise the first row is
            // selected.
            if (cbl_logins.getModel().getSize() > 0) {
                cbl_logins.setSelectedIndex(0);
            }
        }

        @Override
        public JComponent getComponent() {
            return this.component;
        }

    }
}
