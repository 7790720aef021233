/*
 * Lists images from the media store in a GridView, grouped by parent folder and newest first. A
 * folder list switches the grid between one folder and all images. Taps go to selectImage: in
 * single mode it hands the path straight to the host activity, and in multi mode it toggles the
 * path in resultList, capped at maxCount, telling the activity about each change. The first cell
 * may open a camera, whose photo comes back as a file through onCameraShot.
 */
package com.selrotia.pet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.selrotia.pet.R;
import com.selrotia.pet.activity.CameraActivity;
import com.selrotia.pet.activity.MultiImageSelectorActivity;
import com.selrotia.pet.adapter.FolderAdapter;
import com.selrotia.pet.adapter.ImagePickerAdapter;
import com.selrotia.pet.model.Folder;
import com.selrotia.pet.model.Image;
import com.selrotia.pet.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择网格：按文件夹列出手机里的图片，第一格可拍照；单选时直接回调，多选时最多选 max_select_count 张。
 */
public class ImageGridFragment extends Fragment {

    private static final int REQUEST_CAMERA = 100;

    public interface ImageGridCallback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);
    }

    private ImageGridCallback callback;
    private ImagePickerAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    private ListView folderList;
    private Button categoryButton;
    private ArrayList<String> resultList = new ArrayList<>();
    private List<Folder> folders = new ArrayList<>();
    private File cameraFile;
    private int maxCount;
    private int mode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the activity does not implement
        // ImageGridCallback.
        callback = (ImageGridCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_grid, container, false);
        Bundle args = getArguments();
        // Defaults are nine images, multi mode and a camera cell shown.
        maxCount = args.getInt(MultiImageSelectorActivity.EXTRA_MAX_SELECT_COUNT, 9);
        mode = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_COUNT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        // Earlier choices are restored only in multi mode; single mode starts with an empty list.
        if (mode == MultiImageSelectorActivity.MODE_MULTI && args.getStringArrayList("default_result") != null) {
            resultList = args.getStringArrayList("default_result");
        }
        imageAdapter = new ImagePickerAdapter(getActivity(), args.getBoolean(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true));
        imageAdapter.setShowCheckmark(mode == MultiImageSelectorActivity.MODE_MULTI);
        final GridView grid = (GridView) view.findViewById(R.id.grid);
        grid.setAdapter(imageAdapter);
        // Column width is known only after layout, so the item size is passed on at every global
        // layout.
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageAdapter.setItemSize(grid.getColumnWidth());
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The camera cell exists only while showCamera is on; otherwise position 0 is an
                // image.
                if (imageAdapter.isShowCamera() && position == 0) {
                    showCamera();
                } else {
                    selectImage(imageAdapter.getImage(position));
                }
            }
        });
        folderAdapter = new FolderAdapter(getActivity());
        folderList = (ListView) view.findViewById(R.id.folder_list);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A null folder is handled as the all-images entry, and only that entry gets the
                // camera cell back.
                folderAdapter.setSelectedPosition(position);
                Folder folder = folderAdapter.getFolder(position);
                imageAdapter.setImages(folder == null ? allImages() : folder.images);
                // Selections persist across folder switches because resultList holds paths, which
                // are re-applied to each new image list.
                imageAdapter.selectPaths(resultList);
                imageAdapter.setShowCamera(folder == null && getArguments().getBoolean(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true));
                categoryButton.setText(folder == null ? getString(R.string.all_images) : folder.name);
                folderList.setVisibility(View.GONE);
            }
        });
        categoryButton = (Button) view.findViewById(R.id.category_btn);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        loadImages();
        return view;
    }

    private void loadImages() {
        Map<String, Folder> byFolder = new LinkedHashMap<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Image image = new Image();
                image.path = cursor.getString(0);
                File parent = new File(image.path).getParentFile();
                // A path without a parent is grouped under an empty key and an empty name.
                String folderPath = parent == null ? "" : parent.getAbsolutePath();
                Folder folder = byFolder.get(folderPath);
                if (folder == null) {
                    folder = new Folder();
                    folder.name = parent == null ? "" : parent.getName();
                    // Rows arrive newest first, so each folder's cover is its newest image, and
                    // the LinkedHashMap keeps folders in the order of their newest image.
                    folder.cover = image;
                    folder.images = new ArrayList<>();
                    byFolder.put(folderPath, folder);
                }
                folder.images.add(image);
            }
            cursor.close();
        }
        folders = new ArrayList<>(byFolder.values());
        folderAdapter.setFolders(folders);
        imageAdapter.setImages(allImages());
        imageAdapter.selectPaths(resultList);
    }

    private List<Image> allImages() {
        List<Image> all = new ArrayList<>();
        // Concatenates folder by folder, so the all-images list is grouped by folder, each group
        // newest first, not ordered by date overall. Example: newest A1, then B1, then A2 gives
        // A1, A2, B1.
        for (Folder folder : folders) {
            all.addAll(folder.images);
        }
        return all;
    }

    private void selectImage(Image image) {
        if (mode == MultiImageSelectorActivity.MODE_SINGLE) {
            callback.onSingleImageSelected(image.path);
            return;
        }
        if (resultList.contains(image.path)) {
            resultList.remove(image.path);
            callback.onImageUnselected(image.path);
        } else if (resultList.size() < maxCount) {
            resultList.add(image.path);
            callback.onImageSelected(image.path);
        } else {
            // At the cap a new image is ignored and its cell stays unchecked; removing an image is
            // still allowed.
            return;
        }
        // Runs only when resultList changed, which keeps the grid's checkmarks in step with it.
        imageAdapter.toggleSelection(image);
    }

    private void showCamera() {
        if (getArguments().getBoolean(MultiImageSelectorActivity.EXTRA_USE_SYS_CAMERA, false)) {
            // The system camera writes to this file, so it is kept for onActivityResult.
            cameraFile = new File(BitmapUtil.getImageDirectory() + BitmapUtil.createPhotoName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            intent.putExtra("is_need_set_result", true);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // A path extra in the result wins; otherwise the file given to the system camera is
            // used. Cancelled results and other requests are ignored.
            callback.onCameraShot(data != null && data.getStringExtra("path") != null ? new File(data.getStringExtra("path")) : cameraFile);
        }
    }
}
