/*
 * Builds a single wizard page that collects a WebDAV server URL, an alias and optional logon
 * credentials, and keeps the page's completeness in step with validation of those fields. Each
 * text field's modify listener clears the error message and recomputes completeness through
 * validateControls. When the URL and alias pass, validateControls also pushes all four trimmed
 * values into the owning AddWebdavServerWizard. The page must belong to an AddWebdavServerWizard,
 * because the listeners and validation cast getWizard() to that type.
 */
package com.sap.sdb.tools.ui.repository.wizards;

import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.util.RepositoryBaseUtil;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class is the main and currently only page of the Wizard to add a WebDAV Server to the repository view.
 * It is linked to the AddWebdavServerWizard class.
 */

public class AddWebdavServerWizardPage1  extends WizardPage {
	
	/**
	 * The four text widgets stay null until createControl builds them; validateControls
	 * null-checks only the URL field.
	 */
	private Text textFieldAlias	= null;
	private Text textFieldUrl 	= null;
	private Text textFieldUser 	= null;
	private Text textFieldPwd 	= null;
	/**
	 * Holds the URL normalized by getURL, so it reflects the last call to that getter.
	 */
	private String mURL			= null;
	private String mAlias		= null;

	
	/**
	 * The title is fixed, no image is used and the description is left empty.
	 */
	public AddWebdavServerWizardPage1(String pageName) {
		super(pageName, "Add a WebDAV Server to the Repository", null);
		RepLog.getLogger().trace();
		setDescription("");	
	}

	/**
     * Creates the widgets for the wizard page.
     * @param parent the parent composite
     */
	 public void createControl(Composite parent) {
		 RepLog.getLogger().trace(); 		
		 // Uses a GridLayout with the default single column and a 20-pixel margin on every side.
		 Composite composite = new Composite(parent, SWT.NONE);
	     GridLayout gridLayout = new GridLayout();
	     gridLayout.marginWidth = 20;
	     gridLayout.marginHeight = 20;
	     composite.setLayout(gridLayout);

	     // Both empty labels only add vertical space above the URL prompt.
	     new Label(composite, SWT.NONE);
	     Label filler = new Label(composite, SWT.NONE);
	     filler.setText(" ");
	     
	     Label labelUrl = new Label(composite, SWT.NONE);
	     GridData lblData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 10, 1);
	     lblData.widthHint = 460;
	     labelUrl.setLayoutData(lblData);
	     labelUrl.setText("Enter a URL of a WebDAV Server, i.e. http://www.somewhere.com/davroot");
			
		 textFieldUrl = new Text(composite, SWT.BORDER);
		 textFieldUrl.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// The error is cleared first, so a stale message never stays while the user is
					// still typing.
					setErrorMessage(null);
					// isPageComplete recomputes from the current text, so this reflects the state
					// after the edit. validateControls then runs again, and each successful pass
					// writes the values into the wizard.
					if(isPageComplete()) {					
						((AddWebdavServerWizard)getWizard()).setAllPagesComplete(true);
					}										
					setPageComplete(validateControls());
				}				
			});
			GridData gd_txtName = new GridData();
			gd_txtName.widthHint = 450;
	        textFieldUrl.setLayoutData(gd_txtName);
	        textFieldUrl.setText("http://");
			textFieldUrl.setSelection(textFieldUrl.getText().length(),textFieldUrl.getText().length());
	    		    	
	     new Label(composite, SWT.NONE);
	     Label labelAlias = new Label(composite, SWT.NONE);
	     GridData lblDataAlias = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 10, 1);
	     lblDataAlias.widthHint = 460;
	     labelAlias.setLayoutData(lblDataAlias);
	     labelAlias.setText("Enter an Alias for the WebDAV Server");
		
		 textFieldAlias = new Text(composite, SWT.BORDER);
		 textFieldAlias.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setErrorMessage(null);
					if(isPageComplete()) {					
						((AddWebdavServerWizard)getWizard()).setAllPagesComplete(true);
					}										
					setPageComplete(validateControls());
				}				
			});
			GridData gd_txtNameAlias = new GridData();
			gd_txtNameAlias.widthHint = 450;
	        textFieldAlias.setLayoutData(gd_txtNameAlias);
		 
	        // initialize only logs a trace, so no field state is set up here.
	        initialize();
	        // The widgets added after this point still appear, because they are children of the
	        // same composite.
	        setControl(composite);
	     
		 //restrictions for alias name
		 Label labelAliasRules = new Label(composite, SWT.NONE);
		 // Lists the same 15 characters that checkFolderName rejects.
		 labelAliasRules.setText("(Alias must not contain any of these characters: < > # , \" { } | \\ ^ [ ] ` / :)");
		 
		 Label labelEmpty3 = new Label(composite, SWT.NONE);
	     GridData lb3Data = new GridData(SWT.DEFAULT, 20);
	     lb3Data.minimumHeight = 20;
	     labelEmpty3.setLayoutData(lb3Data);
	   	     
	     //Logon group
	     Group group = new Group(composite, SWT.NONE);
	     group.setText("Logon (if required)");
	     // The logon group spans three grid rows and gets fixed size hints of 458 by 136.
	     GridData gd_group = new GridData(GridData.CENTER, GridData.CENTER, false, false, 1, 3);
	     gd_group.heightHint = 136;
	     gd_group.widthHint = 458;
	     group.setLayoutData(gd_group);
	     
	     GridLayout gl_group = new GridLayout();
	     gl_group.marginTop = 5;
	     gl_group.marginLeft = 40;
	     // Each row holds a label and a text field; the spacer labels span both columns.
	     gl_group.numColumns = 2;
	     group.setLayout(gl_group);
	     
	     Label labelEmpty = new Label(group, SWT.NONE);
	     GridData lb1Data = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
	     labelEmpty.setLayoutData(lb1Data);
	     
	     Label label = new Label(group, SWT.NONE);
	     GridData lbl2Data = new GridData(100,SWT.DEFAULT);
	     lbl2Data.minimumWidth = 100;
	     label.setLayoutData(lbl2Data);
	     label.setText("User Name");
	     
	     Text txtUser = new Text(group, SWT.BORDER);
	     txtUser.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setErrorMessage(null);
					if(isPageComplete()) {					
						((AddWebdavServerWizard)getWizard()).setAllPagesComplete(true);
					}										
					setPageComplete(validateControls());
				}				
			});
	     GridData gd_txtUser = new GridData(200,SWT.DEFAULT);
	     gd_txtUser.minimumWidth = 200;
	     txtUser.setLayoutData(gd_txtUser);
	     textFieldUser = txtUser;
	     
	     Label labelEmpty2 = new Label(group, SWT.NONE);
	     GridData lb2Data = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
	     labelEmpty2.setLayoutData(lb2Data);
	     
	     Label label_1 = new Label(group, SWT.NONE);
	     label_1.setText("Password");
	     
	     // SWT.PASSWORD masks the typed characters.
	     Text txtPwd = new Text(group, SWT.PASSWORD | SWT.BORDER);
	     txtPwd.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setErrorMessage(null);
					if(isPageComplete()) {					
						((AddWebdavServerWizard)getWizard()).setAllPagesComplete(true);
					}										
					setPageComplete(validateControls());
				}				
			});
	     GridData gd_txtPwd = new GridData(200, SWT.DEFAULT);
	     gd_txtPwd.minimumWidth = 200;
	     txtPwd.setLayoutData(gd_txtPwd);	     
	     textFieldPwd = txtPwd;
	     		
		 // Setting the stored flag mainly triggers a button update, because the isPageComplete
		 // override below ignores that flag.
		 setPageComplete(false);
	}
	 
	/**
	 * Overridden to recompute from the widgets on every query rather than return the stored flag;
	 * a valid result also copies the values into the wizard.
	 */
	public boolean isPageComplete() {
		RepLog.getLogger().trace();
		return validateControls();	
	}
	 
	private void initialize() {
		RepLog.getLogger().trace();
	}
	
	/**
	 * Getter method to get the URL the user has entered into the text  field.
	 * @return the URL string     
	 */
	public String getURL() {
		RepLog.getLogger().trace();
		this.mURL = textFieldUrl.getText().trim();
		if (!mURL.startsWith("http://")) {
			this.mURL = "http://" + mURL;
			textFieldUrl.setText(this.mURL);
		}
		return this.mURL;
	}
	
	/**
	 * Getter method to get the server alias the user has entered into the text  field.
	 * @return the alias string     
	 */
	public String getAlias() {
		RepLog.getLogger().trace();
		return mAlias;
	}
	
	/**
	 * Getter method to get the user name the user has entered into the text  field.
	 * @return the user name string     
	 */
	public String getUser() {
		RepLog.getLogger().trace();
		// Returns the raw text, while validateControls passes the trimmed form to the wizard.
		return textFieldUser.getText();
	}
	
	/**
	 * Getter method to get the password the user has entered into the text  field.
	 * @return the password string     
	 */
	public String getPwd() {
		RepLog.getLogger().trace();
		return textFieldPwd.getText();
	}
	
	/**
	 * Validate the input of the user, here: check validity of server URL and alias.
	 * @return true, if both correct, otherwise false     
	 */
	private boolean validateControls() {		
		RepLog.getLogger().trace();
		//check url
		if(textFieldUrl != null && textFieldUrl.getText() != null) {
			
			if(textFieldUrl.getText().trim().startsWith("jdbc://")) {
				// An empty alias, or one that checkFolderName rejects, keeps the page incomplete.
				if(this.textFieldAlias.getText().trim().equals("") || !this.checkFolderName(this.textFieldAlias.getText().trim())) {
					return false;
				}
												
				((AddWebdavServerWizard)getWizard()).setURL(this.textFieldUrl.getText().trim());
		   	   	((AddWebdavServerWizard)getWizard()).setAlias(this.textFieldAlias.getText().trim());			   	   	
		   	    ((AddWebdavServerWizard)getWizard()).setUser(this.textFieldUser.getText().trim());
		   	    ((AddWebdavServerWizard)getWizard()).setPwd(this.textFieldPwd.getText().trim());			    
		   		return true;
				
			}
			
			// Other URLs must pass RepositoryBaseUtil.checkServerUrl; if they fail, control falls
			// through to the final return false.
			if(RepositoryBaseUtil.checkServerUrl(textFieldUrl.getText().trim())) {
				//check alias name:
				if((!this.textFieldAlias.getText().trim().equals("")) && this.checkFolderName(this.textFieldAlias.getText().trim())) {
					((AddWebdavServerWizard)getWizard()).setURL(this.textFieldUrl.getText().trim());
			   	   	((AddWebdavServerWizard)getWizard()).setAlias(this.textFieldAlias.getText().trim());			   	   	
			   	    ((AddWebdavServerWizard)getWizard()).setUser(this.textFieldUser.getText().trim());
			   	    ((AddWebdavServerWizard)getWizard()).setPwd(this.textFieldPwd.getText().trim());			    
			   		return true;
				} else {
					return false;
				}
				
			}
		}
		
		// Reached when the URL widget is missing or its text fails checkServerUrl.
		return false;
	}
	
	/**
	 * Checks the input of the user for the server alias.
	 */
	private boolean checkFolderName(String folderName) {
		// Returns true only for a nonblank name that has none of the 15 listed characters and that
		// the repository does not already know as an alias. For example, "my dav" passes the
		// character test and "a/b" fails on "/".
		RepLog.getLogger().trace();
		boolean result = false;
		if(folderName != null) {
			// The trimmed-length test rejects names made only of whitespace.
			if(folderName.length() > 0 && folderName.trim().length() > 0) {
				if(
					folderName.indexOf("<") == -1 &&
					folderName.indexOf(">") == -1 &&
					folderName.indexOf("#") == -1 &&
					folderName.indexOf(",") == -1 &&
					folderName.indexOf("\"") == -1 &&
					folderName.indexOf("{") == -1 &&
					folderName.indexOf("}") == -1 &&
					folderName.indexOf("|") == -1 &&
					folderName.indexOf("\\") == -1 &&
					folderName.indexOf("^") == -1 &&
					folderName.indexOf("[") == -1 &&
					folderName.indexOf("]") == -1 &&
					folderName.indexOf("`") == -1 &&
					folderName.indexOf("/") == -1 &&
					folderName.indexOf(":") == -1) {
					
					// The existence check runs last, so the repository is queried only for names
					// that already pass the character test. A JrsInternalException counts as
					// invalid.
					try {
						if(!RepositoryUIPlugin.getDefault().getRepsoitory().existsAlias(folderName)) {
							result = true;
						}
					} catch (JrsInternalException e) {
						result = false;
					}
					
				}
			}
		}
		// Stays false unless every check above has passed.
		return result;
	}
	 
}
