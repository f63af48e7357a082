/*
 * One recommended organisation entry: name, id, address, image and four scores, held in a plain
 * bean whose setters store values without checks.
 */
package cn.com.syrerel.yimei.model;

/**
 * 醫美推荐机构项
 */
public class OrgItem {
    private String address;
    /**
     * Scores default to 0 until set; no range is enforced.
     */
    private int environmentScore;
    private String imageUrl;
    private String name;
    private String orgID;
    /**
     * plScore is a float, so it can hold fractions such as 4.5. The environment, service and
     * technology scores are ints and would drop any fractional part if a caller cast a value into
     * them.
     */
    private float plScore;
    private int serviceScore;
    private int technologyScore;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getEnvironmentScore() {
        return environmentScore;
    }

    public void setEnvironmentScore(int environmentScore) {
        this.environmentScore = environmentScore;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public float getPlScore() {
        return plScore;
    }

    public void setPlScore(float plScore) {
        this.plScore = plScore;
    }

    public int getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(int serviceScore) {
        this.serviceScore = serviceScore;
    }

    public int getTechnologyScore() {
        return technologyScore;
    }

    public void setTechnologyScore(int technologyScore) {
        this.technologyScore = technologyScore;
    }
}
