/*
 * Turns parsed page metadata into an ArticleModel for a discount activity, and offers two string
 * helpers used with it. getArticleModel hands the HTML to MetadataUtils and copies named fields
 * into a new model, passing the title through escapeHmtl. getId reads a numeric id from the last
 * path segment of a URL.
 */
package cn.com.syrerel.yimei.module.discount;

import cn.com.syrerel.yimei.model.ArticleModel;

import com.android.common.util.MetadataUtils;

public class DisCountUtils {
	public static ArticleModel getArticleModel(String html, int articleid) {
		MetadataUtils.Metadata metadata = MetadataUtils.praseHtml(html, 1);
		ArticleModel mArticle = null;
		// Returns null rather than an empty model when parsing gives no metadata or an empty set,
		// so callers must check for null.
		if (metadata != null && metadata.size() > 0) {
			mArticle = new ArticleModel();
			mArticle.setId(articleid);
			mArticle.setTitle(escapeHmtl(metadata.getString("title", "")));
			mArticle.setNeedScore(metadata.getInt("needScore", 0));
			mArticle.setTotalScore(metadata.getInt("totalScore", 0));
			mArticle.setFrontMoney(metadata.getString("frontMoney", ""));
			mArticle.setCanBuyTotal(metadata.getInt("canBuyTotal", 0));
			mArticle.setCanUseScore(metadata.getInt("canUseScore", 0));
			mArticle.setSurplusTotal(metadata.getInt("surplusTotal", 0));
			mArticle.setImageUrl(metadata.getString("imageUrl", ""));
			mArticle.setPrice(metadata.getString("price", ""));
			mArticle.setDiscountPrice(metadata.getString("discountPrice", ""));
			mArticle.setState(metadata.getInt("state", 0));
			mArticle.setTotal(metadata.getInt("total", 0));
			// Missing fields fall back to 0 or the empty string, except hasCollect, which falls
			// back to 2.
			mArticle.setHasCollect(metadata.getInt("hasCollect", 2));
			// Both id and activitiesID take the articleid argument, not any value read from the
			// page.
			mArticle.setActivitiesID(articleid);
			mArticle.setCountUrl(metadata.getString("countUrl", ""));
		}
		return mArticle;
	}

	public static String escapeHmtl(String srcString) {
		// Null and empty input come back unchanged. Each listed entity is replaced everywhere it
		// occurs, e.g. "a &lt;b&gt;" becomes "a <b>".
		if (srcString != null && !"".equals(srcString)) {
			String strString = srcString;
			if (strString.contains("&amp;")) {
				strString = strString.replace("&amp;", "&");
			}
			if (strString.contains("&lt;")) {
				strString = strString.replace("&lt;", "<");
			}

			if (strString.contains("&gt;")) {
				strString = strString.replace("&gt;", ">");
			}

			if (strString.contains("&quot;")) {
				strString = strString.replace("&quot;", "\"");
			}

			if (strString.contains("&#x27;")) {
				strString = strString.replace("&#x27;", "'");
			}

			if (strString.contains("&#x2F;")) {
				strString = strString.replace("&#x2F;", "/");
			}

			if (strString.contains("&ldquo;")) {
				strString = strString.replace("&ldquo;", "“");
			}

			if (strString.contains("&rdquo;")) {
				strString = strString.replace("&rdquo;", "”");
			}

			if (strString.contains("&hellip;")) {
				strString = strString.replace("&hellip;", "…");
			}
			if (strString.contains("&mdash;")) {
				strString = strString.replace("&mdash;", "—");
			}
			srcString = strString;
		}
		return srcString;
	}
	
	/**
	 * 获取活动ID
	 */
	public static int getId(String url) {
		int id = -1;
		// url must not be null. The result is -1 when there is no slash or the URL ends in one,
		// and "x/y/42" gives 42. A tail that is not an integer, such as "x/abc", makes parseInt
		// throw NumberFormatException.
		if (!url.equals("")) {
			if (url.lastIndexOf("/") >= 0 && url.lastIndexOf("/") != url.length() - 1) {
				String sID = url.substring(url.lastIndexOf("/") + 1, url.length());
				id = Integer.parseInt(sID);
			}
		}
		return id;
	}
}
