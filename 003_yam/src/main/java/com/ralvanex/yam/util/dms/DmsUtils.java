package com.ralvanex.yam.util.dms;

import com.ralvanex.yam.model.dms.Folder;

/**
 * General utilities that can be used to process folders in any DMS
 * system. These methods work off the {@link Folder} model.
 * 
 */
public final class DmsUtils {
    
	/**
	 * Finds a folder of the specified sub-type, searching the complete folder tree. 
     * 
     * @param <T> sub-type
     * @param parentFolder folder to search
     * @param subFolder sub-type
     * @return folder if found, otherwise null
	 * @deprecated recursively walks the whole folder tree below the parent folder.
	 */
	@Deprecated 
	public static <T extends Folder> T findFolderByType(Folder parentFolder, Class<T> subFolder) {
		
		T t = null;
		
		if (parentFolder != null) {
			
			// Depth-first pre-order search: each child is tested before its own subtree, so the
			// first match in that order wins. A null parent yields null.
			for (Folder f : parentFolder.getChildFolders()) {
				
				if (subFolder.isInstance(f)) {
					// The unchecked cast is backed by the isInstance test above.
					t = (T) f;
					break;
				}
				
				//search child folders
				if (f.getChildFolders().size() > 0) {
					t = findFolderByType(f, subFolder);
					if (t != null) {
						break;
					}
				}
			}
		}
		
		return t;
	}
    
	
    private DmsUtils() {}

}
