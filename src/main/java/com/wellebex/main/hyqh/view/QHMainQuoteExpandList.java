/*
 * Shows quote sort packets as an expandable list inside this layout, with one group per name in
 * groupKeys and each group drawn from the packet stored under that name in packetMap. Callers set
 * groupKeys, packetMap and sortFields, then call refresh to bind or redraw; updateSort merges
 * pushed fields into a packet and redraws. A block packet lays out its entries three per child
 * row, and any other packet gets a single row. Tapping an entry or a child row rebuilds the shared
 * stocks list from every row of that group's packet. Only a tap on an entry stores that packet in
 * the static selectedPacket.
 */
package com.wellebex.main.hyqh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.quote.QuoteMacsBlockPacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteMacsSortPacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteRtdAutoPacket;
import com.wellebex.armo.sdk.common.busi.quote.fields.QuoteFieldsPacket;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.hyqh.SortListFactory;
import com.wellebex.main.hyqh.adapter.DataAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二级列表视图
 */
public class QHMainQuoteExpandList extends LinearLayout {

	/**
	 * Kept for inflating the row layouts and looking up color resources while binding views.
	 */
	private Context context;
	private List<TextView> textViews = new ArrayList<TextView>();

	private CustomExpandableListView listView;

	/**
	 * Rebuilt on each click from every row of the clicked group's packet; earlier contents are
	 * dropped first.
	 */
	List<Stock> stocks = new ArrayList<Stock>();

	/**
	 * Keyed by group name; setPacketMap swaps in the caller's map as a whole, and a name with no
	 * packet gives a group with no children.
	 */
	Map<String, QuoteMacsSortPacket> packetMap = new HashMap<String, QuoteMacsSortPacket>();
	/**
	 * Its order sets the group order, and it stays null until setGroupKeys runs, so it must be set
	 * before refresh because getGroupCount reads its size.
	 */
	List<String> groupKeys;

	/**
	 * When true, which is the default, refresh expands every group after binding.
	 */
	private boolean expandAll = true;
	/**
	 * 点击一个子项，记录该分组的股票列表和选中的排序数据
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tag is the map that getChildView puts on each slot, with both positions stored
			// as decimal strings.
			Map<String, String> pos = (Map<String, String>) v.getTag();

			int groupPosition = Integer
					.parseInt(pos.get("groupPosition"));
			int childPosition = Integer.parseInt(pos.get("childPosition"));

			stocks.clear();
			// Static, so the last entry tapped in any instance of this view replaces it.
			selectedPacket = packetMap.get(groupKeys.get(groupPosition));
			int count = selectedPacket.getRowCount();

			// setIndex moves the packet's cursor, so each getField or getCodeInfo call after it
			// reads row p; the cursor ends on the last row.
			for (int p = 0; p < count; p++) {
				selectedPacket.setIndex(p);

				Stock stock = new Stock();
				stock.setStockName(selectedPacket
						.getField((byte) 1));
				stock.setCodeInfo(selectedPacket
						.getCodeInfo());
				// Prices arrive as integer text scaled by 1000, so "12345" becomes 12.345;
				// unparseable text logs the exception and the stock is still added without prices.
				try {
					stock.setPrevClosePrice(
							Float.parseFloat(selectedPacket
									.getField((byte) 2)) / 1000);
					stock.setNewPrice(Float
							.parseFloat(selectedPacket
									.getField((byte) 49)) / 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				stocks.add(stock);
			}

			// Moves the cursor back to the tapped entry, whose index came from the tag.
			selectedPacket.setIndex(childPosition);
			Stock stock = new Stock();
			stock.setCodeInfo(selectedPacket.getCodeInfo());
			stock.setStockName(selectedPacket.getField((byte) 1));
			
		}
	};

	/**
	 * Both constructors inflate at once, so listView exists before any setter or refresh is
	 * called.
	 */
	public QHMainQuoteExpandList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public QHMainQuoteExpandList(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates with this view as the root, so the list becomes a child of this layout.
		inflater.inflate(R.layout.main_quote_expand_list, this);

		listView = (CustomExpandableListView) this.findViewById(R.id.expand_list);

		listView.setOnChildClickListener(childClickListener);

	}

	private QuoteExpandAdapter adapter;

	/**
	 * The first call creates the adapter and attaches it; later calls only tell that same adapter
	 * to redraw.
	 */
	public void refresh() {

		if (adapter == null) {
			adapter = new QuoteExpandAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// With expandAll false, groups keep whatever expand state the list already has.
		if(expandAll){
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	public void setExpandAll(boolean expandAll) {
		this.expandAll = expandAll;
	}

	/**
	 * Replaces the list's adapter directly; the adapter field that refresh and updateSort use does
	 * not change.
	 */
	public void setAdapter(BaseExpandableListAdapter listAdapter) {
		listView.setAdapter(listAdapter);
	}

	public void setGroupKeys(List<String> keys) {
		this.groupKeys = keys;
	}

	public void setPacketMap(Map<String, QuoteMacsSortPacket> packetMap) {
		this.packetMap = packetMap;
	}

	protected byte[] sortFields;
	protected byte[] mainFields;
	protected byte[] subFields;
	/**
	 * Static and shared by every instance; it is set only by itemClickListener.
	 */
	public static QuoteMacsSortPacket selectedPacket;

	public void setSortFields(byte[] sortFields) {
		// Cloned, so later changes to the caller's array do not affect the fields read by
		// buildElements.
		this.sortFields = sortFields.clone();
	}

	public byte[] getMainFields() {
		// This throws if setMainFields has not been called yet, and it returns a copy.
		return this.mainFields.clone();
	}
	
	public void setMainFields(byte[] mainFields){
		this.mainFields = mainFields.clone();
	}

	public void setSubFields(byte[] subFields) {
		this.subFields = subFields.clone();
	}

	public void updateFields(QuoteFieldsPacket fieldsPacket, List<CodeInfo> codeInfos) {

	}

	/**
	 * Merges only when autoPacket can move to the sort packet's current code; adapter is created
	 * by refresh, so refresh must have run before this.
	 */
	public void updateSort(QuoteRtdAutoPacket autoPacket, QuoteMacsSortPacket sortPacket,
			byte[] fields) {
		if (autoPacket.moveToCode(sortPacket.getCodeInfo())) {
			SortListFactory.mergeAutoFields(sortPacket, autoPacket, fields);
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * 以分组名为组、排序数据为子项的列表适配器
     */
    class QuoteExpandAdapter extends BaseExpandableListAdapter {

        /**
         * Returns the group's whole packet, whatever childPosition is.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return packetMap.get(groupKeys.get(groupPosition));
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            QhHolder holder = null;
            View view = convertView;
            // A recycled view is reused only if it carries a holder tag; otherwise it is emptied
            // and a fresh row is inflated.
            if (convertView == null || (convertView != null && convertView.getTag() == null)) {
                holder = new QhHolder();
                if (convertView != null) {
                    ((LinearLayout) convertView).removeAllViews();
                }
                if (holder.blockNames == null) {
                    holder.layouts = new LinearLayout[3];
                    holder.blockNames = new TextView[3];
                    holder.blockPercents = new TextView[3];
                    holder.leadStockValues = new TextView[3];
                    holder.leadStockPercents = new TextView[3];
                }
                // Inflated with no parent, so the returned view is the new row itself.
                view = LayoutInflater.from(context).inflate(R.layout.qhhlayout,
                        null);
                holder.layouts[0] = (LinearLayout) view.findViewById(R.id.qhvlayout1);
                holder.layouts[1] = (LinearLayout) view.findViewById(R.id.qhvlayout2);
                holder.layouts[2] = (LinearLayout) view.findViewById(R.id.qhvlayout3);
                holder.blockNames[0] = (TextView) view.findViewById(R.id.block_name1);
                holder.blockNames[1] = (TextView) view.findViewById(R.id.block_name2);
                holder.blockNames[2] = (TextView) view.findViewById(R.id.block_name3);
                holder.blockPercents[0] = (TextView) view.findViewById(R.id.block_percent1);
                holder.blockPercents[1] = (TextView) view.findViewById(R.id.block_percent2);
                holder.blockPercents[2] = (TextView) view.findViewById(R.id.block_percent3);
                holder.leadStockValues[0] = (TextView) view.findViewById(R.id.lead_stock_value1);
                holder.leadStockValues[1] = (TextView) view.findViewById(R.id.lead_stock_value2);
                holder.leadStockValues[2] = (TextView) view.findViewById(R.id.lead_stock_value3);
                holder.leadStockPercents[0] = (TextView) view.findViewById(R.id.lead_stock_percent1);
                holder.leadStockPercents[1] = (TextView) view.findViewById(R.id.lead_stock_percent2);
                holder.leadStockPercents[2] = (TextView) view.findViewById(R.id.lead_stock_percent3);

                view.setTag(holder);
            } else {
                holder = (QhHolder) view.getTag();
            }

            // Groups with no packet report zero children, so this lookup only runs for groups that
            // have one.
            QuoteMacsSortPacket packet = packetMap.get(groupKeys.get(groupPosition));
			textViews.clear();
			// Child row k starts at entry 3k (a block group shows three a row). It walks up to
			// POP_COUNT entries but fills at most three slots; slots left over are hidden.
			int i = 3 * childPosition;
			int slot = 0;
			for (; i < 3 * childPosition + QHMianView.POP_COUNT; i++) {
				if (i < 3 || slot < 3) {
					packet.setIndex(i);
					// Entries without a code, or that Tool.isBlankCode rejects, are skipped and leave
					// the slot free for the next entry, so gaps never show between slots.
					if (packet.getCodeInfo() != null
							&& packet.getCodeInfo().getCode() != null
							&& !Tool.isBlankCode(packet.getCodeInfo())) {
						holder.layouts[slot].setVisibility(View.VISIBLE);
						holder.layouts[slot]
								.setOnClickListener(itemClickListener);
						HashMap<String, String> map = new HashMap<String, String>(
								5);
						map.put("groupPosition", groupPosition + "");
						// The tag stores the entry index i, not the slot, so a click reads
						// back the entry shown in that slot even after skipped entries.
						map.put("childPosition", i + "");
						holder.layouts[slot].setTag(map);

						// Built from the row under the cursor using sortFields: element 0 is the
						// name, element 2 is shown in the percent view and parsed as the new
						// price, and element 3 is parsed as the previous close.
						DataAdapter.DataElement[] elements = SortListFactory
								.buildElements(packet, sortFields);
						holder.blockNames[slot].setText(elements[0].getText());
						Stock stock = new Stock();
						stock.setStockName(packet
								.getField((byte) 1));
						stock.setCodeInfo(packet.getCodeInfo());
						holder.blockPercents[slot].setText(elements[2]
								.getText());
						// For example, element 3 "10000" and element 2 "10500" give 10.0 and 10.5;
						// the change does not start with "-", so the percent gets a "+" prefix.
						try {
							stock.setPrevClosePrice(Float
									.parseFloat(elements[3]
											.getText()) / 1000);
							stock.setNewPrice(Float.parseFloat(elements[2]
									.getText()) / 1000);
							holder.leadStockValues[slot].setText(stock
									.getSignedUpDownNum());
							if (!stock.getUpDownNum().startsWith("-")) {
								holder.leadStockPercents[slot].setText("+"
										+ stock.getUpDownPercent());
							} else {
								holder.leadStockPercents[slot].setText(stock.getUpDownPercent());
							}

						} catch (Exception e) {
							// Any parse or format failure shows "--" in both lead fields of this
							// slot.
							holder.leadStockValues[slot].setText("--");
							holder.leadStockPercents[slot].setText("--");
						}

						// Color is set only when neither value is "--"; otherwise the slot keeps
						// whatever color its recycled view last had.
						if ("--".equals(elements[2]
								.getText())
								|| "--".equals(packet
								.getField((byte) 2))) {
						} else {
							holder.blockPercents[slot]
									.setTextColor(context
											.getResources()
											.getColor(
													ColorUtils
															.getColorRes(
																	Float.valueOf(elements[2]
																			.getText()),
																	Float.valueOf(elements[3]
																			.getText()))));
						}
						// The slot advances only after an entry is drawn, so skipped entries use
						// up no slot.
						slot++;
					}
				}
			}
			// INVISIBLE keeps each empty slot's space, so a short last row keeps its columns
			// aligned.
			for (; slot < 3; slot++) {
				holder.layouts[slot].setVisibility(View.INVISIBLE);
			}
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (packetMap.get(groupKeys.get(groupPosition)) == null){
                return 0;
            }
			//板块数据每行显示三项
			if (packetMap.get(groupKeys.get(groupPosition)) instanceof QuoteMacsBlockPacket){
				// Block packets show three items per row, so the value is divided by 3 and rounded
				// up; for example 7 gives 3 rows.
				return ((packetMap.get(groupKeys.get(groupPosition))).getRowCount() + 2) / 3;
			}
			// Any packet that is not a block packet fits on one child row.
			return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupKeys.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupKeys.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            QhGroupHolder holder = null;
            // Same recycling rule as child rows: reuse only views that carry a holder tag.
            if (convertView == null || (convertView != null && convertView.getTag() == null)) {
                holder = new QhGroupHolder();
                if (convertView != null)
                    ((LinearLayout) convertView).removeAllViews();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.quote_hs_group_item, null);
                holder.dropImg = (ImageView) convertView.findViewById(R.id.drop_img);
                holder.loadMoreLayout = (LinearLayout) convertView.findViewById(R.id.ll_load_more);
                holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
                holder.divider = (TextView)convertView.findViewById(R.id.divde);
                convertView.setTag(holder);
            } else {
                holder = (QhGroupHolder) convertView.getTag();
            }

            // The load-more area is shown for every group, whether expanded or not.
            holder.loadMoreLayout.setVisibility(View.VISIBLE);
            // An expanded group shows the open icon and hides its divider; a collapsed one shows
            // the closed icon and the divider.
            if (isExpanded) {
                holder.dropImg
                        .setImageResource(R.drawable.quote_open_group_main);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.dropImg.setImageResource(R.drawable.quote_close_group);
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.groupName.setText(groupKeys.get(groupPosition));

            // A new listener is set on each bind to capture this groupPosition; loadMoreListener
            // is called without a null check, so it must be set before a tap.
            holder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    loadMoreListener.onLoadMoreClick(groupPosition);
                }
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they change whenever the data moves.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets taps on child rows reach childClickListener.
            return true;
        }
    }

    /**
     * Each array has three views, one per slot, and the array index is the slot number in the row.
     */
    static class QhHolder {
        private TextView[] blockNames;
        private TextView[] blockPercents;
        private TextView[] leadStockValues;
        private TextView[] leadStockPercents;
        private LinearLayout[] layouts;
    }

    /**
     * Caches one group row's views so a recycled row skips findViewById.
     */
    static class QhGroupHolder {
        ImageView dropImg;
        LinearLayout loadMoreLayout;
        TextView groupName;
        TextView divider;
    }
    
    /**
     * Receives the position of the group whose load-more area was tapped.
     */
    public void setOnLoadMoreClickListener(OnLoadMoreClickListener listener){
    	loadMoreListener = listener;
    }
    
    OnLoadMoreClickListener loadMoreListener;
    public static interface OnLoadMoreClickListener {
		public void onLoadMoreClick(int index);
	}
    
    /**
     * Rebuilds stocks the same way as a tap on an entry, but leaves selectedPacket as it was.
     */
    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			stocks.clear();
			QuoteMacsSortPacket packet = packetMap.get(groupKeys.get(groupPosition));
			int count = packet.getRowCount();

			for (int p = 0; p < count; p++) {
				packet.setIndex(p);

				Stock stock = new Stock();
				stock.setStockName(packet
						.getField((byte) 1));
				stock.setCodeInfo(packet
						.getCodeInfo());
				try {
					stock.setPrevClosePrice(
							Float.parseFloat(packet
									.getField((byte) 2)) / 1000);
					stock.setNewPrice(Float
							.parseFloat(packet
									.getField((byte) 49)) / 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				stocks.add(stock);
			}

			// Here childPosition is the list's child row index, not an entry index taken from a
			// tag.
			packet.setIndex(childPosition);
			Stock stock = new Stock();
			stock.setCodeInfo(packet.getCodeInfo());
			stock.setStockName(packet.getField((byte) 1));
			
			CodeInfo codeInfo = packet.getCodeInfo();
			
			// Returning false reports the click as not handled, so the list still runs its default
			// handling.
			return false;
		}
	};
}
