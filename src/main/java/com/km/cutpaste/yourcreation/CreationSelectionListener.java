/*
 * Callback through which the creation grid reports the absolute file path of the tapped image.
 */
package com.km.cutpaste.yourcreation;

public interface CreationSelectionListener {
    void onCreationSelected(String path);
}
