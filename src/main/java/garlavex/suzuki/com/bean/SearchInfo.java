/*
 * Holds the fields of one search request as plain strings, each with a getter and setter, and
 * builds a readable dump of all seven in toString. The fields have package access, so other
 * classes in this package can also read or set them without the accessors. Nothing here checks or
 * converts the values.
 */
package garlavex.suzuki.com.bean;

public class SearchInfo extends BaseBean {
    //搜索信息关键字
    String inputKey;
    //搜索用户
    String inputUser;
    String method;
    //搜索类型
    String sType;
    //搜索主题id
    String fFid;
    //搜索时间
    String schTime;
    //搜索排序方式
    String orderWay;

    public String getInputKey() {
        return inputKey;
    }

    public void setInputKey(String inputKey) {
        this.inputKey = inputKey;
    }

    public String getInputUser() {
        return inputUser;
    }

    public void setInputUser(String inputUser) {
        this.inputUser = inputUser;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getsType() {
        return sType;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }

    public String getfFid() {
        return fFid;
    }

    public void setfFid(String fFid) {
        this.fFid = fFid;
    }

    public String getSchTime() {
        return schTime;
    }

    public void setSchTime(String schTime) {
        this.schTime = schTime;
    }

    public String getOrderWay() {
        return orderWay;
    }

    public void setOrderWay(String orderWay) {
        this.orderWay = orderWay;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an unset field prints as 'null', and an empty
        // one prints as ''.
        return "SearchInfo{" +
                "inputKey='" + inputKey + '\'' +
                ", inputUser='" + inputUser + '\'' +
                ", method='" + method + '\'' +
                ", sType='" + sType + '\'' +
                ", fFid='" + fFid + '\'' +
                ", schTime='" + schTime + '\'' +
                ", orderWay='" + orderWay + '\'' +
                '}';
    }
}
