/*
 * Hosts a document's detail screen. It builds a Document from the "ID" extra and adds a
 * DocumentDetailsFragment to the generic fragment container. It also runs a right-bar button that
 * adds the document to the user's briefcase favourites, or removes it, after a confirmation
 * dialog. Download progress arrives as FileDownloadAsyncTask listener callbacks and is passed on
 * to registered observers as FINISH_DOWNLOAD, START_DOWNLOAD or CANCEL_DOWNLOAD. A static map
 * carries a downloader from a destroyed instance to the next screen for the same document.
 * setAddOrRemoveIcon recomputes the button's listener, tag and icon from stored favourite state on
 * each start and after each dialog answer.
 */
package com.dralatix.conference.document.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.myFavourites.MyFavouritesActivity;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.FileDownloadAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentDetailsFragmentActivity extends QMFragmentActivity implements FileDownloadAsyncTask.DownloadNotificationListener, ObservableSubject {

    private DocumentDetailsFragment documentDetailsFragment;

    /**
     * Static, so it outlives each activity instance. Keys are "DocumentDetails" plus the document
     * id, e.g. "DocumentDetails42" for id 42. onDestroy writes the entry and onCreate reads it.
     */
    private static HashMap<String, FileDownloadAsyncTask> dataMap = new HashMap<String, FileDownloadAsyncTask>();

    private Document mDocument;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog. DIALOG_DELETE_DOCUMENT
     * has no case body, so it reaches the superclass call.
     */
    public static final int DIALOG_ADD_DOCUMENT = 1;
    public static final int DIALOG_REMOVE_DOCUMENT = 2;
    public static final int DIALOG_DELETE_DOCUMENT = 3;

    /**
     * Document id copied from the clicked button's tag. The dialog buttons read it later, because
     * their callbacks cannot see the clicked view.
     */
    private String DOCUMENT_TAG = "";

    /**
     * Message types sent to observers by the three download callbacks below.
     */
    public static final int FINISH_DOWNLOAD = 10;
    public static final int START_DOWNLOAD = 11;
    public static final int CANCEL_DOWNLOAD = 12;
	/**
	 * Holds the observers registered through the ObservableSubject methods. It is created in
	 * onCreate before the fragment is added.
	 */
	protected ObserverableSubjectImpl mObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment);

        // getExtras() must be non-null. A missing "ID" key reads as 0.
        long _id = getIntent().getExtras().getLong("ID");
        mDocument = new Document(Long.valueOf(_id));
        mObservable = new ObserverableSubjectImpl();
        setupActivity();
        styleViews();
        bindContents();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String referringTypeListing = qComponent.getArgument("TypeListing");
        String dialog = qComponent.getArgument("ShowDialog");
        if (dialog.equals("true")) {
        }

        // Reuse a downloader kept from a previous instance of this document's screen
        documentDetailsFragment = DocumentDetailsFragment.newInstance(this, loadingProgressBar, mDocument, dataMap.get("DocumentDetails"+ mDocument.getId()));
        // The fragment receives this activity, the progress bar, the document and any saved
        // downloader. HashMap.get gives null when no downloader was kept.
        fragmentTransaction.add(R.id.genericListFragment, documentDetailsFragment);        
        fragmentTransaction.commit();
    }

	@Override
    protected void onStart() {
        super.onStart();
        // onCreate already sets mDocument, so this only runs if the field is null here. It then
        // rebuilds the document from the same extra.
        if (mDocument == null) {
            long _id = getIntent().getExtras().getLong("ID");
            mDocument = new Document(Long.valueOf(_id));
        }
        // Refreshes the favourite button each time the screen becomes visible, so changes made
        // elsewhere show up here.
        setAddOrRemoveIcon();
    }

    @Override
    public String[] getAnalyticsParams() {
        return new String[]{mDocument.getString("documentId")};
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the favourite button only when some configured MyFavouritesActivity component has
        // FavouriteType "Document". Otherwise its visibility is left as it was.
        if (Globals.componentsContain(com.dralatix.conference.myFavourites.MyFavouritesActivity.class)) {
            ArrayList<QMComponent> comps = Globals.getComponentsWithClass(com.dralatix.conference.myFavourites.MyFavouritesActivity.class);
            if (comps != null) {
                for (QMComponent cmp : comps) {
                    if (cmp != null) {
                        String type = cmp.getArgument("FavouriteType");
                        if (!TextUtils.isEmpty(type)) {
                            if (type.equals("Document")) {
                                rightMiddleBarButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void setupActivity() {
        super.setupActivity();
    }

    public void refresh() {

    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {

    }

    private void setAddOrRemoveIcon() {
    	// Looks up the stored favourite by documentId, the current attendee and type "Document".
    	// An empty attendeeId means none exists, so the add icon and listener are used; otherwise
    	// the remove ones are used. Both branches tag the button with documentId so the click
    	// handlers can read it back.
    	MyFavourite myFavourite = new MyFavourite(mDocument.getString("documentId"), User.getUserAttendeeId(), Document.class.getSimpleName());
        if (TextUtils.isEmpty(myFavourite.getString("attendeeId"))) {
            rightMiddleBarButton.setOnClickListener(onClickAdd);
            rightMiddleBarButton.setTag(mDocument.getString("documentId"));
            rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
        } else {
            rightMiddleBarButton.setOnClickListener(onClickRemove);
            rightMiddleBarButton.setTag(mDocument.getString("documentId"));
            rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
        }
        myFavourite.invalidate();
    }

    private View.OnClickListener onClickAdd = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A logged-out user is sent to the LoginDetails component instead of the dialog.
            if (User.getUserLoggedIn()) {
                rightMiddleBarButton = (Button) v;
                rightMiddleBarButton.setTag(v.getTag().toString());
                // The listener is swapped before the answer is known. Both dialog buttons call
                // setAddOrRemoveIcon, which resets it from stored state afterwards.
                rightMiddleBarButton.setOnClickListener(onClickRemove);
                DOCUMENT_TAG = v.getTag().toString();
                showDialog(DIALOG_ADD_DOCUMENT);
            } else {
                launchDetailsActivity(new Bundle(), "LoginDetails");
            }
        }
    };

    private View.OnClickListener onClickRemove = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (User.getUserLoggedIn()) {
                rightMiddleBarButton = (Button) v;
                rightMiddleBarButton.setTag(v.getTag().toString());
                // Mirror of the add handler: the listener flips back to add and the remove dialog
                // is shown with the tagged id.
                rightMiddleBarButton.setOnClickListener(onClickAdd);
                DOCUMENT_TAG = v.getTag().toString();
                showDialog(DIALOG_REMOVE_DOCUMENT);
            } else {
                launchDetailsActivity(new Bundle(), "LoginDetails");
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_ADD_DOCUMENT:

                return new AlertDialog.Builder(DocumentDetailsFragmentActivity.this).setTitle("Add to My Briefcase")
                .setMessage(String.format(getString(R.string.MyFavourites_addToMyFavouritesMessage), "Briefcase"))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// A favourite is created and saved only if none exists yet (empty _id), so
                    	// a second Ok does not store another one. The Document is rebuilt from the
                    	// tagged id, and a save failure is only logged.
                    	MyFavourite myFavourite = new MyFavourite(DOCUMENT_TAG, User.getUserAttendeeId(), Document.class.getSimpleName());
                    	if (TextUtils.isEmpty(myFavourite.getString("_id"))) {
                    		Document mDocument = new Document(DOCUMENT_TAG);
                    		myFavourite = MyFavourite.create(mDocument, User.getUserAttendeeId());
                            try {
                                myFavourite.save();
                                myFavourite.invalidate();
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs whether or not the save succeeded, so the button reflects what was
                        // actually stored.
                        setAddOrRemoveIcon();

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel restores the listener and icon that the click swapped early.
                        setAddOrRemoveIcon();

                    }
                }).show();
            case DIALOG_REMOVE_DOCUMENT:
                return new AlertDialog.Builder(DocumentDetailsFragmentActivity.this).setTitle("Remove from My Briefcase")
                .setMessage(String.format(getString(R.string.MyFavourites_RemoveFromMyFavouritesMessage), "Briefcase"))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Looks up the favourite by tagged document id, attendee and type, then
                    	// marks it inactive. Any exception is only logged before the button is
                    	// refreshed.
                    	MyFavourite myFavourite = new MyFavourite(DOCUMENT_TAG, User.getUserAttendeeId(), Document.class.getSimpleName());
                        try {
                        	 myFavourite.inactivate();
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        setAddOrRemoveIcon();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAddOrRemoveIcon();

                    }
                }).show();
            case DIALOG_DELETE_DOCUMENT:
        }

        // Reached for DIALOG_DELETE_DOCUMENT and for any unknown id.
        return super.onCreateDialog(id);
    }

	@Override
	public void setDownloadFinishButtons() {
        // Each download state change is forwarded by its type code, so observers can tell finish,
        // start and cancel apart.
        mObservable.notifyObservers(FINISH_DOWNLOAD);
	}

	@Override
	public void setDownloadStartButtons() {
        mObservable.notifyObservers(START_DOWNLOAD);
	}

	@Override
	public void setDownloadCancelButtons() {
        mObservable.notifyObservers(CANCEL_DOWNLOAD);
	}
	
    @Override
    public void onDestroy(){
    	// The fragment's downloader is stored for the next screen of this document only when the
    	// fragment asks for it. A later instance with the same id picks it up in onCreate.
    	if(documentDetailsFragment.shouldSaveDownloader()){
    		dataMap.put("DocumentDetails"+ mDocument.getId(), documentDetailsFragment.getDownloader());
    	}
    	mDocument.invalidate();
        // Observers are dropped so they are not notified after the activity is gone.
        if (mObservable != null) {
            mObservable.removeAllObservers();
        }
    	super.onDestroy();
    }

	@Override
	public void registerObserver(Object observer, Handler handler) {
		// The ObservableSubject methods all delegate to mObservable, which must already exist, so
		// they depend on onCreate having run.
		mObservable.registerObserver(observer, handler);
	}

	@Override
	public void unRegisterObserver(Object observer) {
		mObservable.unRegisterObserver(observer);
	}

	@Override
	public void notifyObservers() {
		mObservable.notifyObservers();
	}

	@Override
	public void notifyObservers(int type) {
		mObservable.notifyObservers(type);
	}
}
