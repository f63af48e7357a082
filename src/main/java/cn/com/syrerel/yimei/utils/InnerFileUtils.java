/*
 * Resolves an account's comma-separated liked and used project type IDs into InterestItem entries
 * from the bundled guidelist.config asset. The results are stored in the static
 * Config.interestList and Config.didItemList, and the non-empty lists are then serialized through
 * ObjectSeriToFileUtil. saveInterOrTyToFile is the entry point. readAllProItemsFromAssets can also
 * be called alone to refresh only the static lists.
 */
package cn.com.syrerel.yimei.utils;

import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.json.JSONHelper;
import cn.com.syrerel.yimei.model.Account;
import cn.com.syrerel.yimei.model.InterestItem;

import com.android.common.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 读取项目兴趣
 */
public class InnerFileUtils {

    public static void saveInterOrTyToFile(Account account) {
        // When both strings are empty, nothing is read, no static list changes and nothing is
        // saved.
        if (!TextUtils.isEmpty(account.getLikeProject()) || !TextUtils.isEmpty(account.getUseProject())) {

            String[] likePro = null;
            if (!TextUtils.isEmpty(account.getLikeProject())) {
                // For example, "3,7" becomes ["3","7"], keeping the order in which the IDs were
                // written.
                likePro = account.getLikeProject().split(",");
            }

            String[] usePro = null;
            if (!TextUtils.isEmpty(account.getUseProject())) {
                usePro = account.getUseProject().split(",");
            }

            readAllProItemsFromAssets(likePro, usePro);

            // An empty list is not written, so a file saved earlier under the same name keeps its
            // old contents.
            if(Config.interestList != null && Config.interestList.size() > 0) {
                ObjectSeriToFileUtil.saveObjectToFile(YiMeiApp.mAppContext, Config.interestList, "interest");           // 感兴趣项目
            }

            if(Config.didItemList != null && Config.didItemList.size() > 0) {
                ObjectSeriToFileUtil.saveObjectToFile(YiMeiApp.mAppContext, Config.didItemList, Config.Did_item);       // 已经做过的项目缓存
            }

        }
    }

    /**
     * For each requested ID in order, the first asset item with an equal typeID is added. Unknown
     * IDs are skipped, and a repeated ID adds the same item twice. For example, ["7","3"] yields
     * item 7 then item 3, whatever the order in the asset.
     */
    public static void readAllProItemsFromAssets(String[] likeProject, String[] useProject) {

        InputStream in = null;
        List<InterestItem> interestItemsListTemp = new ArrayList<>();               // 临时集合
        List<InterestItem> usedItemsListTemp = new ArrayList<>();
        try {
            in = YiMeiApp.mAppContext.getAssets().open("guidelist.config");
            String str = FileUtils.readTextInputStream(in);                         // 将Json文件转换成字符串
            ArrayList<InterestItem> interestItems = JSONHelper.getList(str, InterestItem.class);
            if (likeProject != null && likeProject.length > 0) {
                for (String item : likeProject) {
                    for (InterestItem interestItem : interestItems) {
                        if (interestItem.getTypeID().equals(item)) {                // 过滤出感兴趣的项目
                            interestItemsListTemp.add(interestItem);
                            break;                                                  // 每个类型只取第一个匹配项
                        }
                    }
                }
            }
            // This is assigned even when likeProject is null, which replaces any previous list
            // with an empty one.
            Config.interestList = interestItemsListTemp;                            // 感兴趣的项目,与登录账号有关

            if (useProject != null && useProject.length > 0) {
                for (String item : useProject) {
                    for (InterestItem usedItem : interestItems) {
                        if (usedItem.getTypeID().equals(item)) {                    // 过滤出用过项
                            usedItemsListTemp.add(usedItem);
                            break;
                        }
                    }
                }
            }
            Config.didItemList = usedItemsListTemp;        // 做过的项目
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
