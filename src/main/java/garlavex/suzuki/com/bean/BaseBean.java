/*
 * Empty Serializable root, so subclasses such as SearchInfo and UserInfo can be serialized.
 */
package garlavex.suzuki.com.bean;

import java.io.Serializable;

public class BaseBean implements Serializable{

}
