package com.telnebex.tourist_culture2.utils;

import android.support.v4.content.FileProvider;

/**
 * Hands the downloaded update to the installer (authority
 * com.telnebex.tourist_culture2.utils.DownLoadFileProvider, paths in res/xml/file_paths.xml).
 */
public class DownLoadFileProvider extends FileProvider {
}
