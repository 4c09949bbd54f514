/*
 * Adds nothing to the support FileProvider; all of its behaviour is inherited unchanged.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
