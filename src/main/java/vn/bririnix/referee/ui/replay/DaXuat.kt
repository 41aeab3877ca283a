/*
 * Pairs a File with a SavedClip that may be null.
 */
package vn.bririnix.referee.ui.replay

import java.io.File
import vn.bririnix.referee.data.local.SavedClip

internal class DaXuat(val file: File, val clip: SavedClip?)
