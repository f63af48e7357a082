/*
 * Keeps the editor's content as a singly linked list of NodeView. head is a sentinel built with no
 * views, and every real node after it carries an edit text and, for picture nodes, an image.
 * insertNode splits a text node at the cursor and puts picture nodes before it, while
 * traversalNodeListToDel folds text-only nodes into the node that follows. The other traversals
 * read ids, images, text and character counts in list order. The pos field is a step counter that
 * insert and remove use while walking to an index.
 */
package cn.com.syrerel.yimei.module.diary.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NodeList {
	/**
	 * Sentinel with no edit text or image; the first real node is head.next, so an empty list has
	 * head.next null.
	 */
	private NodeView head;
	private int pos = 0;

	public NodeList() {
		head = new NodeView();
	}

	public boolean isEmpty() {
		return head.next == null;
	}

	public NodeView getHead() {
		return head;
	}

	public void addFirst(Context context, int id) {
		NodeView newNode = new NodeView(context, id);
		newNode.next = head.next;
		head.next = newNode;
	}

	public NodeView getFirst() {
		NodeView temp = null;
		if (head != null && head.next != null) {
			temp = head.next;
			return temp;
		}
		return temp;
	}

	/**
	 * Walks from the sentinel to the node whose next is null, so each append costs a full pass
	 * over the list.
	 */
	public void addLast(Context context, int id) {
		NodeView newNode = new NodeView(context, id);
		NodeView current = head;
		while (current.next != null) {
			current = current.next;
		}
		current.next = newNode;
		newNode.next = null;
	}

	/**
	 * On an empty list this returns the sentinel itself, not null, so callers can get a node that
	 * has no views.
	 */
	public NodeView getLast() {
		NodeView temp = head;
		if (isEmpty()) {// 判断链表是否为空
			temp = head;
		} else {
			while (temp.next != null) {
				temp = temp.next;
			}
		}
		return temp;
	}

	/**
	 * 遍历处理的第一步，当存在edittext输入框相连时，消除输入框(相邻两个输入框强制合并)
	 * 
	 * @param edtMap
	 */
	public void traversalNodeListToDel(Map<Integer, String> edtMap) {

		// Each text-only node that has a successor is unlinked, its text is put in front of the
		// successor's text and its id is dropped from edtMap. For example, A "ab" (no image)
		// followed by B "cd" (image) leaves only B, holding "abcd". The node that is last at the
		// time it is reached is never removed.
		NodeView preNode = head;
		NodeView curNode = head.next;
		NodeView nextNode = null;
		String preStr = "";
		String curStr = "";
		while (curNode != null) {
			if (null == curNode.getImageView()
					&& curNode.next != null) { // 无图片且后面还有节点，文字并入下一节点
				if (curNode.getEditText().getText() != null
						&& !curNode.getEditText().getText().toString()
								.equals("")) {
					preStr = curNode.getEditText().getText().toString();
				} else {
					preStr = "";
				}
				nextNode = curNode.next;
				preNode.next = nextNode;
				if(edtMap != null && edtMap.containsKey(curNode.getEditText().getId())){
					edtMap.remove(curNode.getEditText().getId());
				}
				curNode = nextNode;
				if (nextNode.getEditText().getText() != null
						&& !nextNode.getEditText().getText().toString()
								.equals("")) {
					curStr = nextNode.getEditText().getText().toString();
					nextNode.getEditText().setText(preStr + curStr);
				} else {
					nextNode.getEditText().setText(preStr);
				}

			}
			// After a merge curNode is already the node that received the text, so this step moves
			// past it and that node is not tested again in the same pass.
			preNode = curNode;
			curNode = curNode.next;
		}
	}

	// 遍历，获取最大的edittextid
	public int traversalNodeListToFindEdtMaxId() {
		// The search starts at 1000, so an empty list, or edit ids all at or below 1000, return
		// 1000; ids 1001 and 1003 give 1003.
		int maxid = 1000;
		NodeView edtNode = null;
		int editid = 0;
		edtNode = head.next;
		if (edtNode != null) {
			while (true) {
				editid = edtNode.getEditText().getId();
				if (editid > maxid) {
					maxid = editid;
				}
				if (edtNode.next != null) {
					edtNode = edtNode.next;
				} else {
					break;
				}
			}
		}
		return maxid;
	}

	// 遍历，获取最大的imageviewid
	public int traversalNodeListToFindImgMaxId() {
		// Same scan over image ids, with a floor of 10000; nodes without an image are skipped.
		int maxid = 10000;
		NodeView edtNode = null;
		int editid = 0;
		edtNode = head.next;
		if (edtNode != null) {
			while (edtNode != null) {
				if (edtNode.getImageView() != null) {
					editid = edtNode.getImageView().getId();
					if (editid > maxid) {
						maxid = editid;
					}
				}
				edtNode = edtNode.next;
			}
		}
		return maxid;
	}

	/**
	 * 根据id 找到当前的节点的editext
	 * 
	 * @param edtId
	 * @return
	 */
	public EditText findEditTextById(int edtId) {
		EditText edt = null;
		// Starting at the sentinel does no harm because its edit text is null and fails the first
		// check; the first node with a matching id wins.
		NodeView edtNode = head;
		if (edtNode != null) {
			while (edtNode != null) {
				if (edtNode.getEditText() != null
						&& edtNode.getEditText().getId() == edtId) {
					edt = edtNode.getEditText();
					break;
				}
				edtNode = edtNode.next;
			}
		}
		return edt;
	}

	/**
	 * 遍历寻找所有的图片，按顺序存入集合
	 * 
	 * @return
	 */
	public ArrayList<ImageView> traversalNodeListToFindImgList() {

		ArrayList<ImageView> imgViewList = new ArrayList<ImageView>();
		NodeView edtNode = null;
		edtNode = head.next;
		if (edtNode != null) {
			while (edtNode != null) {
				if (edtNode.getImageView() != null) {
					imgViewList.add(edtNode.getImageView());
				}
				edtNode = edtNode.next;
			}
		}
		return imgViewList;
	}

	/**
	 * 遍历获取当前文本内容
	 * 
	 * @return
	 */
	public String traversalNodeListToContent() {
		StringBuffer buffer = new StringBuffer();
		NodeView curNode = head.next;
		// Each node adds its text and then its image's tag string, so a node with text "he" and an
		// image comes out as "he" followed by the tag; every node after the sentinel must have an
		// edit text.
		while (curNode != null) {
			if (curNode.getEditText().getText() != null
					&& !curNode.getEditText().getText().toString().equals("")) {
				buffer.append(curNode.getEditText().getText().toString());
			}
			if (curNode.getImageView() != null
					&& curNode.getImageView().getTag() != null) {
				buffer.append(curNode.getImageView().getTag().toString());
			}
			curNode = curNode.next;
		}
		return buffer.toString();
	}

	/**
	 * 统计个数
	 * 
	 * @return
	 */
	public int traversalNodeListToStatNums() {
		int totalStat = 0;
		int num = 0;
		NodeView curNode = head.next;
		// Sums the character counts of all edit texts; images add nothing to the total.
		while (curNode != null) {
			if (curNode.getEditText().getText() != null
					&& !curNode.getEditText().getText().toString().equals("")) {
				num = curNode.getEditText().getText().length();
				Log.e("111111111", curNode.getEditText().getText().toString());
				totalStat += num;
			}
			curNode = curNode.next;
		}
		return totalStat;
	}

	/**
	 * 重新设置光标，更改焦点
	 * 
	 * @param edtInt
	 */
	public void reSetFocus(int edtInt) {
		NodeView curNode = head.next;
		// Every node whose edit id matches gets view focus and its flag set, and all others have
		// the flag cleared, so the flags mark the focused box.
		while (curNode != null) {
			if (curNode.getEditText() != null
					&& curNode.getEditText().getId() == edtInt) {
				curNode.getEditText().requestFocus();
				curNode.setFocus(true);
			} else {
				curNode.setFocus(false);
			}
			curNode = curNode.next;
		}
	}

	public void removeFirst() {
		if (!isEmpty()) {
			head.next = head.next.next; // 因为first前面还有一个头节点
		} else {
			System.out.println("The list have been emptied!");
		}
	}

	public void removeLast() {
		NodeView temp = head;
		NodeView curr = head.next;
		// Stops with temp on the node before the last; on an empty list temp stays at the sentinel
		// and nothing changes.
		while (curr != null && curr.next != null) {
			temp = curr;
			curr = curr.next;
		}
		temp.next = null;
	}

	public void insert(Context context, int index, int edtId) {
		NodeView node = new NodeView(context, edtId); // 创建新节点
		NodeView current = head.next;
		NodeView previous = head;
		// Steps index nodes from the first one, so index 0 inserts at the front; index must not
		// exceed the node count, or current becomes null and current.next throws.
		while (pos != index) {
			previous = current;
			current = current.next;
			pos = pos + 1;
		}
		node.next = current;
		previous.next = node;
		pos = 0; // 清零
	}

	/**
	 * 在指定id的输入框节点前插入图片节点，并按光标位置拆分该输入框的文字
	 * 
	 * @param context
	 * @param edtNodeId
	 * @param selStart
	 * @param selEnd
	 * @param edtid
	 * @param imgid
	 * @param dataBitmapList
	 * @param edtMap
	 */
	public void insertNode(Context context, int edtNodeId, int selStart,
			int selEnd, int edtid, int imgid, List<Bitmap> dataBitmapList,
			Map<Integer, String> edtMap) {

		if (context != null) {
			NodeView newNode1 = null;
			NodeView newNode2 = null;
			NodeView curNode = head.next; // 链表头
			NodeView preNode = head;
			NodeView firstNode = head.next;
			int curEdtId = 0;
			while (curNode != null) {
				curEdtId = curNode.getEditText().getId();
				// Nodes are matched by edit text id from the first node, and only the first match
				// is handled before returning.
				if (curEdtId == edtNodeId) {
					newNode1 = curNode;
					if (dataBitmapList != null && dataBitmapList.size() > 0) {
						for (int i = 0; i < dataBitmapList.size(); i++) {
							newNode2 = new NodeView(context, edtid);
							if(edtMap != null){
							   edtMap.put(edtid, "");
							}
							edtid++;
							// A freshly built node has no image yet, so each bitmap gets its own
							// picture node.
							if (newNode2.getImageView() == null) {
								newNode2.insertImg(dataBitmapList.get(i), imgid);
								imgid++;
							}
							// The first new node goes directly before the target and each later
							// one after the previous new node, so the pictures sit in bitmap order
							// just before the target; edtid and imgid advance by one per bitmap.
							if (i == 0) {
								firstNode = newNode2;
								preNode.next = newNode2;
								newNode2.next = curNode;
								curNode = newNode2;
							} else {
								preNode = curNode;
								newNode2.next = curNode.next;
								curNode.next = newNode2;
								curNode = newNode2;
							}
						}
					}
					// 处理当前指针节点的内容
					if (newNode1.getEditText().getText() != null
							&& !newNode1.getEditText().getText().toString()
									.equals("")) {
						String temp = newNode1.getEditText().getText()
								.toString();
						firstNode.getEditText()
								.setText(temp.substring(0, selStart));
						newNode1.getEditText().setText(temp.substring(selStart));
					}
					return;
				}
				preNode = curNode;
				curNode = curNode.next;
			}
		}
	}

	public NodeView remove(int index) {
		NodeView current = head.next; // current 中间指针节点
		NodeView previous = head; // previous 前面一个

		// Walks index steps from the first node, unlinks the node reached and returns it; index
		// must lie within the list.
		while (pos != index) {
			pos = pos + 1;
			previous = current;
			current = current.next;
		}
		if (current == head) {
			head = head.next;
		} else {
			pos = 0; // 清零
			previous.next = current.next;
		}
		return current;
	}
}
