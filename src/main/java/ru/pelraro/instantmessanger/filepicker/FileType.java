/*
 * Sorts files into display categories, pairing each category with a list icon and a chat icon. For
 * a directory, fromFile picks FOLDER or EMPTY_FOLDER. For any other file it matches the
 * lower-cased name against each constant's extension pattern in declaration order and falls back
 * to UNKNOWN. fromPath applies the same logic to a plain path string.
 */
package ru.pelraro.instantmessanger.filepicker;

import android.text.TextUtils;

import com.cyrevia.mobile.client.R;

import java.io.File;

import ru.pelraro.toolkit.Util;

public enum FileType {
    FOLDER("", R.drawable.ic_folder_grey600_24dp, R.drawable.ic_doc_chat_file, true),
	EMPTY_FOLDER("", R.drawable.ic_folder_outline_grey600_24dp, R.drawable.ic_doc_chat_file, true),
	AUDIO("(mp3|ogg|wav|m4a|aac|mp2|flac|ape|wma)",
			R.drawable.ic_file_music_grey600_24dp, R.drawable.ic_doc_chat_audio),
	VIDEO("(avi|mp4|flv|mpg|mpeg|mkv|xvid|wmv|mov|3gp)",
			R.drawable.ic_movie_grey600_24dp, R.drawable.ic_doc_chat_file),
	PICTURE("(png|jpg|jpeg|jpe|gif)",
			R.drawable.ic_file_image_grey600_24dp, R.drawable.ic_doc_chat_file),
	TEXT("(txt|log)",
			R.drawable.ic_file_document_grey600_24dp, R.drawable.ic_doc_chat_text),
	PDF("pdf",
			R.drawable.ic_file_pdf_grey600_24dp, R.drawable.ic_doc_chat_pdf),
	WORD_DOCUMENT("(doc|docx|rtf|odf)",
			R.drawable.ic_file_word_grey600_24dp, R.drawable.ic_doc_chat_word),
	EXCEL_DOCUMENT("(xls|xlsx|ods)",
			R.drawable.ic_file_excel_grey600_24dp, R.drawable.ic_doc_chat_excel),
	PPT_DOCUMENT("(ppt|pptx|odp)",
			R.drawable.ic_file_powerpoint_grey600_24dp, R.drawable.ic_doc_chat_power),
	APK("apk",
			R.drawable.ic_file_android_grey600_24dp, R.drawable.ic_doc_chat_apk),
	EXECUTABLE("(exe|bat|cmd|sh|com|dmg|msi)",
			R.drawable.ic_file_executable_grey600_24dp, R.drawable.ic_doc_chat_file),
	ARCHIVE("(zip|rar|7z|tar.gz|tar.bz2|tar)",
			R.drawable.ic_zip_box_grey600_24dp, R.drawable.ic_doc_chat_archive),
    UNKNOWN("",
			R.drawable.ic_file_grey600_24dp, R.drawable.ic_doc_chat_file);

    /**
     * Regex alternation matched against the name's ending after a dot. It is empty for the
     * constants that fromFile never picks by name.
     */
    private final String extension;
    public final int chatIcon;
    private boolean directory;
    final int icon;

    FileType(String extension, int icon, int chatIcon) {
		this(extension, icon, chatIcon, false);
    }

	FileType(String extension, int icon, int chatIcon, boolean isDirectory) {
		this.extension = extension;
		this.icon = icon;
		this.directory = isDirectory;
		this.chatIcon = chatIcon;
	}

    public static FileType fromFile(File file, boolean showHidden) {
        FileType type;
        if (file.isDirectory()) {
			String[] children = file.list();
			// A directory counts as empty when its list is null or empty, or, with showHidden
			// false, when it holds only names starting with ".". So a folder containing just
			// ".nomedia" shows as EMPTY_FOLDER.
			boolean isEmpty = children == null || children.length == 0;
			if (!isEmpty && !showHidden) {
				isEmpty = true;
				for (String child : children) {
					if (!child.startsWith(".")) {
						isEmpty = false;
						break;
					}
				}
			}
			type = isEmpty ? FileType.EMPTY_FOLDER : FileType.FOLDER;
        } else {
            type = UNKNOWN;
            // The first match in declaration order wins. "Clip.MP4" is lower-cased to "clip.mp4",
            // matches the VIDEO pattern and becomes VIDEO; names with no matching extension stay
            // UNKNOWN.
            for (FileType candidate : values()) {
				if (!TextUtils.isEmpty(candidate.extension) &&
                        file.getName().toLowerCase(Util.DEFAULT_LOCALE).matches(".*\\." + candidate.extension + "$")) {
                    type = candidate;
                    break;
                }
            }
        }
        return type;
    }

	public static FileType fromPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return UNKNOWN;
		} else {
			// Hidden entries count here, so a folder holding only dot-files is FOLDER. A null or
			// empty path gives UNKNOWN.
			return FileType.fromFile(new File(path), true);
		}
	}
}
