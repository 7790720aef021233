/*
 * Shows a dialog whose clicks on several views all go to this fragment's own onClick, and whose
 * window is resized each time it resumes. newInstance stores the pet id in the arguments.
 * onCreateView inflates the layout and then calls bindViews, setupData and setListeners in that
 * order. setListeners dereferences the views that bindViews looked up, so it must run after it.
 * Only taps on the mask or the save area act, and both dismiss the dialog.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.util.AppUtil;

/**
 * Dialog fragment for adding a pet album.
 * Create it with {@link #newInstance(String)}, passing the pet id.
 */
public class AddPetAlbumDialogFragment extends DialogFragment implements View.OnClickListener
{
	private static final int HAVE_PET_TYPE = 2;
	private static final int NO_PET_TYPE = 3;
	private EditText nameInput;

	private View rootView;
	private FrameLayout maskLayout;
	private LinearLayout mainLayout;
	private RelativeLayout saveLayout;
	private FrameLayout backgroundLayout;
	private ImageView havePetImage;
	private ImageView noPetImage;
	private ImageView closeImage;

	private String petName;

	String petId;

	/**
	 * The id goes into the arguments bundle under the key "mPetId", so it is kept when the
	 * framework re-creates the fragment.
	 */
	public static AddPetAlbumDialogFragment newInstance(String mPetId)
	{
		AddPetAlbumDialogFragment fragment = new AddPetAlbumDialogFragment();

		Bundle args = new Bundle();
		args.putString("mPetId", mPetId);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public
	@Nullable
	View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_add_pet_album, container);
		bindViews();
		setupData();
		setListeners();

		return rootView;
	}

	private void bindViews()
	{
		havePetImage = (ImageView) rootView.findViewById(R.id.iv_have_pet);
		noPetImage = (ImageView) rootView.findViewById(R.id.iv_no_pet);
		maskLayout = (FrameLayout) rootView.findViewById(R.id.id_fm_main_bg);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.id_ll_main);
		saveLayout = (RelativeLayout) rootView.findViewById(R.id.id_rl_save);
	}

	private void setupData()
	{
	}

	private void setListeners()
	{
		maskLayout.setOnClickListener(this);
		mainLayout.setOnClickListener(this);
		saveLayout.setOnClickListener(this);
		// backgroundLayout is never assigned in bindViews, so it may still be null here; the
		// listener is only set once it has been assigned.
		if (backgroundLayout != null)
		{
			backgroundLayout.setOnClickListener(this);
		}

		// Giving the images and mainLayout a listener makes them clickable. Their taps are
		// consumed there and have no effect, because onClick has no case for their ids.
		havePetImage.setOnClickListener(this);
		noPetImage.setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Sizing runs after super.onResume, when the dialog's window exists. The width comes from
		// AppUtil.getConfigValue(750) and the height from the screen height in the app settings,
		// cast to int.
		int width = AppUtil.getConfigValue(750);
		int height = (int) AppController.getInstance().getAppSettings().getScreenHeight();
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	public void onClick(View v)
	{
		// Only the mask and save ids are handled; any other id falls through and the dialog stays
		// open.
		switch (v.getId())
		{
		case R.id.id_fm_main_bg:
		{
			dismiss();
			break;
		}

		case R.id.id_rl_save:
		{
			dismiss();
			break;
		}

		}
	}

	/**
	 * Activity results delivered to this fragment are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
