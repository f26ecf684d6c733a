/*
 * Builds an album of cloud photos or videos from a content provider's photo-info rows, newest
 * first by timestamp. Item reads share one lazily opened cursor that is kept between calls. reload
 * closes that cursor and takes a new version number when the notifier reports a change.
 * analysisSortTags groups photos into day and year header tags with a grouped query, then folds in
 * named photo groups from a second table, replacing the day tags whose photos those groups cover.
 * Rows become CloudImage or CloudVideo objects, or refresh existing ones, according to the
 * constructor flag.
 */
package com.renbenix.album.data.source;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.data.DataNotifier;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.image.CloudImage;
import com.renbenix.album.data.image.CloudMediaItem;
import com.renbenix.album.data.video.CloudVideo;
import com.renbenix.album.provider.PGAlbum;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.layout.ThumbnailLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Media set whose rows all come from PGPhotoInfo; the image flag only decides the item path and
 * the item class.
 */
public class CloudAlbum  extends MediaSet{
	private static final String TAG = CloudAlbum.class.getSimpleName();
	private final ContentResolver mResolver;
    private final DataNotifier mNotifier;
    private final Uri mBaseUri;
    private final String[] mProjection;
    private final String mItemPath;
    private final boolean mIsImage;
    /**
     * Applied to every album query so cursor positions, tag indices and thumbnail positions agree
     * on the same newest-first order.
     */
    private final String mOrderClause;
    
    private PGAlbumApp mPGAlbumApp;
    
    /**
     * Cached by the first getMediaItem or getMediaItemCount call and reused until closeCursor; a
     * null value means the next read queries again.
     */
    private Cursor mAlbumCursor;
    
    public CloudAlbum(MediaPath path, PGAlbumApp application, boolean isImage) {
        super(path, nextVersionNumber());
        mPGAlbumApp = application;
        mBaseUri = PGAlbum.PGPhotoInfo.CONTENT_URI;
        mResolver = application.getContentResolver();
        mNotifier = new DataNotifier(this, PGAlbum.PGPhotoInfo.CONTENT_URI, application);

        // Both images and videos read the same projection; the readers below take column 0 as the
        // option identity and column 1 as the identity.
        mProjection = CloudImage.PROJECTION;
        mIsImage = isImage;
        if (isImage) {
            mItemPath = "/cloud/image/item";
        } else {
            mItemPath = "/cloud/video/item";
        }
        mOrderClause = "timestamp DESC";
    }
    
    /**
     * Returns the rows whose photo_key equals id, or whatever the resolver returns on failure; the
     * caller owns the cursor and must close it.
     */
    public static Cursor getItemCursor(ContentResolver resolver, Uri uri,
            String[] projection, String id, String orderClause) {
        return resolver.query(uri, projection, "photo_key=?",
                new String[]{id}, orderClause);
    }
    
    /**
     * Reuses the object already attached to the path when there is one, refreshing it from the
     * cursor's current row, so repeated loads keep one item per path; otherwise a new item is
     * built from that row.
     */
    private static MediaItem loadOrUpdateItem(MediaPath path, Cursor cursor,
            AlbumDataManager dataManager, PGAlbumApp application,
            boolean isImage) {
        CloudMediaItem item = (CloudMediaItem) path.getObject();
        if (item == null) {
            if (isImage) {
                return new CloudImage(path, cursor, application);
            } else {
            	return new CloudVideo(path, cursor, application);
            }
        }else {
            item.updateContent(cursor);
        }
        return item;
    }
    
    /**
     * Fills sortTags with header tags in newest-first order and returns the total photo count;
     * each tag's index is the position of its first photo in the album order.
     */
    @Override
    public int analysisSortTags(ArrayList<SortTag> sortTags) {
        int count = 0;
        ArrayList<SortTag> tags = new ArrayList<SortTag>();
        // The selection closes the WHERE parentheses early to add a group by date, so each row is
        // one date with its week, its photo count and its photo crc32 values joined by commas.
        final Cursor cursor = mResolver.query(mBaseUri, new String[]{"date", "week", "count(date)",
        		"group_concat(photo_crc32)"}, "1=1) group by (date", null, mOrderClause);
        if (cursor == null) {
            PGLog.w(TAG, "query fail: " + mBaseUri);
            return 0;
        }
        try {
            String recordYear = "";
            String currentYear = String.valueOf(Calendar.getInstance().get(java.util.Calendar.YEAR));
            while(cursor.moveToNext()) {
                SortTag tag = new SortTag();
                tag.beginTimeLong = cursor.getLong(0);
                tag.beginTime = String.valueOf(tag.beginTimeLong);
                tag.endTime = tag.beginTime;
                tag.week = cursor.getString(1);
                // The index is the number of photos in all newer dates; for dates with counts 3
                // and 2 the tags get indices 0 and 3 and the total becomes 5.
                if (tags.size() > 0) {
                    tag.index = count;
                } else {
                    tag.index = 0;
                }
                count += cursor.getInt(2);
                
                tag.crc32s = cursor.getString(3);
                
                String year = currentYear;
                // For a date stored like 20231224 the year is 2023; shorter values fall back to
                // the current year.
                if (tag.beginTime.length() > 4) {
                    year = tag.beginTime.substring(0, 4);
                }
                // A year header tag is inserted whenever the year changes
                if (recordYear.length() == 0) {
                    // On the first row a header is added only when that date is outside the
                    // current year, so the newest year never gets a header.
                    if (!year.startsWith(currentYear)) {
                        // The original tag becomes the header and loses its crc32s, while the copy
                        // keeps the day's photos and follows it in the list.
                        SortTag yearTag = new SortTag(tag);
                        tag.isYearTag = true;
                        tag.crc32s = null;
                        tags.add(tag);
                        
                        yearTag.isYearTag = false;
                        tags.add(yearTag);
                    } else {
                        tag.isYearTag = false;
                        tags.add(tag);
                    }
                } else if (tag.beginTime.startsWith(recordYear)) {
                    tag.isYearTag = false;
                    tags.add(tag);
                } else {
                    SortTag yearTag = new SortTag(tag);
                    tag.isYearTag = true;
                    tag.crc32s = null;
                    tags.add(tag);
                    
                    yearTag.isYearTag = false;
                    tags.add(yearTag);
                }

                recordYear = year;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // No dates means no photos, so sortTags is left untouched.
        if (tags.size() == 0) {
            return count;
        }
        
        // Named photo groups, each with a date span and its photos' crc32s, also read newest first
        // by end time.
        final Cursor standaloneTagCursor = mResolver.query(PGAlbum.PGPhotoGroup.CONTENT_URI, new String[]{"group_name", "begin_date",
        		"end_date", "group_photo_crc32s"}, null, null, "end_timestamp DESC");
        try {
            // Without groups the day tags are published as they are, crc32s included.
            if (standaloneTagCursor == null || standaloneTagCursor.getCount() == 0) {
                sortTags.addAll(tags);
                return count;
            }
            // Photo groups with overlapping date ranges are merged into one tag group
            final ArrayList<StandaloneTagGroup> tagGroups = new ArrayList<StandaloneTagGroup>();
            // -1 marks that no merged span is open yet; the first row always opens one because its
            // end cannot be before -1 and its begin lies after it.
            long dayBeginTime = -1;
            long dayEndTime = -1;
            ArrayList<Long> beginTimeList = new ArrayList<Long>();
            ArrayList<Long> endTimeList = new ArrayList<Long>();
            ArrayList<String> nameList = new ArrayList<String>();
            ArrayList<String> crc32List = new ArrayList<String>();
            while(standaloneTagCursor.moveToNext()) {
                String name = standaloneTagCursor.getString(0);
                long beginTime = standaloneTagCursor.getLong(1);
                long endTime = standaloneTagCursor.getLong(2);
                String crc32s = standaloneTagCursor.getString(3);
                // A span that does not touch the open span closes it; for spans [10,12], then
                // [11,15], then [3,5], the first two merge into [10,15] and the third starts a new
                // group.
                if (dayBeginTime > endTime || dayEndTime < beginTime) {
                    // Flushes the finished span; addTagData copies the lists, so clearing them
                    // afterwards is needed before the next span collects.
                    if (dayBeginTime != -1 && dayEndTime != -1) {
                        StandaloneTagGroup group = new StandaloneTagGroup();
                        group.dayBeginTime = dayBeginTime;
                        group.dayEndTime = dayEndTime;
                        group.addTagData(beginTimeList, endTimeList, nameList, crc32List);
                        tagGroups.add(group);
                        beginTimeList.clear();
                        endTimeList.clear();
                        nameList.clear();
                        crc32List.clear();
                    }
                    dayBeginTime = beginTime;
                    dayEndTime = endTime;
                    beginTimeList.clear();
                    endTimeList.clear();
                    nameList.clear();
                    crc32List.clear();
                    beginTimeList.add(beginTime);
                    endTimeList.add(endTime);
                    nameList.add(name);
                    crc32List.add(crc32s);
                } else {
                    // A group whose crc32 string equals one already in this span is skipped, so
                    // the same photos are not counted twice.
                    if (!crc32List.contains(crc32s)) {
                        beginTimeList.add(beginTime);
                        endTimeList.add(endTime);
                        crc32List.add(crc32s);
                        nameList.add(name);
                        if (dayBeginTime > beginTime) {
                            dayBeginTime = beginTime;
                        }
                        if (dayEndTime < endTime) {
                            dayEndTime = endTime;
                        }
                    }
                }
            }
            
            // The last open span has no following row to close it, so it is flushed here.
            if (dayBeginTime != -1 && dayEndTime != -1) {
                StandaloneTagGroup group = new StandaloneTagGroup();
                group.dayBeginTime = dayBeginTime;
                group.dayEndTime = dayEndTime;
                group.addTagData(beginTimeList, endTimeList, nameList, crc32List);
                tagGroups.add(group);
                beginTimeList.clear();
                endTimeList.clear();
                nameList.clear();
                crc32List.clear();
            }
            
            // Position in the day tags; both tags and tagGroups run newest first, so one forward
            // pass matches them.
            int index = 0;
            
            final int tagCount = tags.size();
            boolean hasMatchGroup = true;
            // Photo indices of the day tags taken by the current group, with their weeks, used to
            // give single-day group tags a week.
            final ArrayList<Integer> tagIndexList = new ArrayList<Integer>();
            SparseArray<String> weekList = new SparseArray<String>();
            
            // Day tags falling into a group's range are replaced by the group's own tags
            groups: for(StandaloneTagGroup group : tagGroups) {
                SortTag mTag;
                // index is always below tagCount here, because reaching tagCount ends the outer
                // loop.
                mTag = tags.get(index);
                while (group.dayBeginTime <= mTag.beginTimeLong) {
                    // Day tags newer than the group's span are published unchanged, minus their
                    // crc32s.
                    while (mTag != null && mTag.beginTimeLong > group.dayEndTime) {
                        mTag.crc32s = null;
                        sortTags.add(mTag);
                        index++;
                        if (index < tagCount) {
                            mTag = tags.get(index);
                        } else {
                            mTag = null;
                        }
                    }
                    
                    if (mTag == null) {
                        break groups;
                    }
                    
                    // The current tag is older than the group's start, so the group covers no day
                    // tag and the index is kept for the next group.
                    if (mTag.beginTimeLong < group.dayBeginTime) {
                        continue groups;
                    }
                    
                    // A header inside the span is published as is; its day copy always follows it,
                    // so the next get cannot run past the list.
                    if (mTag.isYearTag) {
                        sortTags.add(mTag);
                        index++;
                        mTag = tags.get(index);
                    }
                    
                    // startIndex to lastIndex is the run of day tags taken by this group; later
                    // code reuses these objects for the group's own tags.
                    final int startIndex = index;
                    int lastIndex = index;
                    tagIndexList.clear();
                    weekList.clear();
                    tagIndexList.add(mTag.index);
                    weekList.put(mTag.index, mTag.week);
                    hasMatchGroup = true;
                    final StringBuilder appendCrc32s = new StringBuilder(mTag.crc32s);
                    // Takes following tags while their date lies inside the group's span, joining
                    // their crc32s in list order.
                    while (hasMatchGroup && index + 1 < tagCount) {
                        SortTag tmpTag = tags.get(index + 1);
                        if (tmpTag.beginTimeLong >= group.dayBeginTime && tmpTag.beginTimeLong <= group.dayEndTime) {
                            lastIndex = ++index;
                            appendCrc32s.append(",").append(tmpTag.crc32s);
                            tagIndexList.add(tmpTag.index);
                            weekList.put(tmpTag.index, tmpTag.week);
                        } else {
                            hasMatchGroup = false;
                        }
                    }
                    
                    // Sorted ascending so the week lookups below can stop at the first index
                    // beyond the searched position.
                    Collections.sort(tagIndexList);
                    
                    final String mCrc32s = appendCrc32s.toString();
                    final String mGroupCrc32s = group.getCrc32s();
                    int foundPos = 0;
                    
                    // Equal strings mean the day tags hold exactly the group's photos in the same
                    // order.
                    if (mCrc32s.equals(mGroupCrc32s)) {
                        // A one-member group reuses the first day tag under the group's name and
                        // span; other tags in the run are not published, and a multi-day span
                        // drops the week.
                        if (group.size() == 1) {
                            long beginTime = group.getBeginTimeList().get(0);
                            long endTime = group.getEndTimeList().get(0);
                            mTag.beginTimeLong = beginTime;
                            mTag.beginTime = String.valueOf(mTag.beginTimeLong);
                            mTag.endTime = String.valueOf(endTime);
                            mTag.tagName = group.getNameList().get(0);
                            mTag.crc32s = null;
                            if (beginTime != endTime) {
                                mTag.week = null;
                            }
                            
                            sortTags.add(mTag);
                        } else {
                            // One tag per member, reusing the taken day tags in order and creating
                            // new ones when members outnumber them; with members "a,b" and "c" and
                            // a first index of 10, the tags get indices 10 and 12.
                            int groupSize = group.size();
                            int markPos = mTag.index;
                            for(int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
                                long beginTime = group.getBeginTimeList().get(groupIndex);
                                long endTime = group.getEndTimeList().get(groupIndex);
                                SortTag tag;
                                if (groupIndex + startIndex <= lastIndex) {
                                    tag = tags.get(groupIndex + startIndex);
                                    tag.crc32s = null;
                                } else {
                                    tag = new SortTag();
                                }
                                
                                tag.beginTimeLong = beginTime;
                                tag.beginTime = String.valueOf(tag.beginTimeLong);
                                tag.endTime = String.valueOf(endTime);
                                tag.tagName = group.getNameList().get(groupIndex);
                                tag.index = markPos;
                                tag.week = null;
                                
                                // A single-day member takes the week of the greatest taken day
                                // index not above markPos.
                                if (beginTime == endTime) {
                                    Integer lastIndexTmp = -1;
                                    for(Integer tmpIndex : tagIndexList) {
                                        if (markPos < tmpIndex) {
                                            break;
                                        }
                                        lastIndexTmp = tmpIndex;
                                    }
                                    
                                    if (lastIndexTmp >= 0) {
                                        tag.week = weekList.get(lastIndexTmp);
                                    }
                                }
                                
                                sortTags.add(tag);
                                
                                // The member's photo count moves markPos to where the next
                                // member's photos start.
                                String[] groupCrc32s = group.getCrc32sList().get(groupIndex).split(",");
                                markPos += groupCrc32s.length;
                            }
                        }
                    } else {
                        // Partial match: the day tags may cover only some photos of the group, but
                        // every covered photo must belong to some member.
                        hasMatchGroup = true;
                        int groupSize = group.size();
                        final int[] counts = new int[groupSize];
                        int mStartPos = 0;
                        // A longer joined string cannot be contained in the group, so the group is
                        // not matched.
                        if (mCrc32s.length() <= mGroupCrc32s.length()) {
                            for(int i = 0; i < groupSize; i++) {
                                counts[i] = 0;
                            }
                            
                            // Count how many photos of each group member are covered by these day tags
                            String[] mCrc32List = mCrc32s.split(",");
                            for(String crc32 : mCrc32List) {
                                int mFoundPos = -1;
                                for(int i = 0; i < groupSize; i++) {
                                    // The search starts at the last member found and wraps round,
                                    // so runs of photos from one member are found on the first
                                    // try.
                                    foundPos = (mStartPos + i) % groupSize;
                                    String crc32GroupStr = group.getCrc32sList().get(foundPos);
                                    // Padding both sides with commas matches whole values only, so
                                    // crc32 12 is not found inside 123.
                                    mFoundPos = ("," + crc32GroupStr + ",").indexOf("," + crc32 + ",");
                                    if (mFoundPos >= 0) {
                                        break;
                                    }
                                }
                                if (mFoundPos >= 0) {
                                    mStartPos = foundPos;
                                    counts[foundPos]++;
                                } else {
                                    // One photo outside every member rejects the whole group and
                                    // its day tags are published unchanged below.
                                    hasMatchGroup = false;
                                    break;
                                }
                            }
                        } else {
                            hasMatchGroup = false;
                        }
                        
                        // Only members with covered photos get a tag, indices advancing by the
                        // covered count; counts of 2, 0 and 1 with a first index of 5 give tags at
                        // 5 and 7.
                        if (hasMatchGroup) {
                            foundPos = 0;
                            int markPos = mTag.index;
                            for(int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
                                if (counts[groupIndex] > 0) {
                                    long beginTime = group.getBeginTimeList().get(groupIndex);
                                    long endTime = group.getEndTimeList().get(groupIndex);
                                    SortTag tag;
                                    // foundPos now counts emitted tags, so each one reuses the
                                    // next taken day tag while any remain.
                                    if (startIndex + foundPos <= lastIndex) {
                                        tag = tags.get(startIndex + foundPos);
                                        tag.crc32s = null;
                                    } else {
                                        tag = new SortTag();
                                    }
                                    tag.beginTimeLong = beginTime;
                                    tag.beginTime = String.valueOf(tag.beginTimeLong);
                                    tag.endTime = String.valueOf(endTime);
                                    tag.tagName = group.getNameList().get(groupIndex);
                                    tag.index = markPos;
                                    tag.week = null;
                                    if (beginTime == endTime) {
                                        Integer lastIndexTmp = -1;
                                        for(Integer tmpIndex : tagIndexList) {
                                            if (tag.index < tmpIndex) {
                                                break;
                                            }
                                            lastIndexTmp = tmpIndex;
                                        }
                                        if (lastIndexTmp >= 0) {
                                            tag.week = weekList.get(lastIndexTmp);
                                        }
                                    }
                                    sortTags.add(tag);
                                    markPos += counts[groupIndex];
                                    foundPos++;
                                }
                            }
                        } else {
                            // Rejected group: the taken day tags are published as they were,
                            // without crc32s.
                            for(int tagIndex = startIndex; tagIndex <= lastIndex; tagIndex++) {
                                SortTag tag = tags.get(tagIndex);
                                tag.crc32s = null;
                                sortTags.add(tag);
                            }
                        }
                    }
                    
                    // Clears the group's lists; the group is not read again after this point.
                    group.recycle();
                    // Moves past the last taken tag; when none remain the group loop ends.
                    if (++index >= tagCount) {
                        break groups;
                    }
                    break;
                }
            }
            
            // Tags left after the last group, or after a break, are published unchanged.
            if (index < tagCount) {
                for(int tagIndex = index; tagIndex <= tagCount - 1; tagIndex++) {
                    SortTag tag = tags.get(tagIndex);
                    tag.crc32s = null;
                    sortTags.add(tag);
                }
            }
            
        } finally {
            if (standaloneTagCursor != null) {
                standaloneTagCursor.close();
            }
        }
        return count;
    }
    
    /**
     * Nulls the field even when close throws, so the next read opens a fresh cursor.
     */
    @Override
    public void closeCursor() {
        if (mAlbumCursor != null) {
            try {
                mAlbumCursor.close();
            } finally {
                mAlbumCursor = null;
            }
        }
    }
    
	/**
	 * Deletes rows whose photo_key equals each path's option identity, with one placeholder per
	 * path, for example photo_key in (?,?) for two paths.
	 */
	@Override
	public void delete(MediaPath[] itemPaths) {
		synchronized (this) {
			StringBuffer sbIds = new StringBuffer();
			sbIds.append("photo_key in (");
			String[] selectionArgs = new String[itemPaths.length];
			for (int i = 0; i < itemPaths.length; i++) {
				sbIds.append("?,");
				selectionArgs[i] = String.valueOf(itemPaths[i].getOptionIdentity());
			}
			// Drops the trailing comma left by the placeholder loop.
			sbIds.deleteCharAt(sbIds.length() - 1);
			String ids = sbIds.toString() + ")";
			mResolver.delete(PGAlbum.PGPhotoInfo.CONTENT_URI, ids, selectionArgs);
		}
	}
	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        // The query and cursor moves are blocking I/O, kept off the render thread.
        PGAlbumUtils.assertNotInRenderThread();
        if(mAlbumCursor == null){
        	mAlbumCursor = mResolver.query(mBaseUri, mProjection, null, null, mOrderClause);
        }
        if(mAlbumCursor != null && mAlbumCursor.moveToPosition(start)) {
        	int i = 0;
        	do{
            	// The option identity is what delete matches against photo_key; the identity is
            	// what getMediaItemByIds matches against photo_id.
            	String optionTag = mAlbumCursor.getString(0);
            	String identity = mAlbumCursor.getString(1);
                MediaPath path = new MediaPath(mItemPath, identity);
                path.setOptionIdentity(optionTag);
                list.add(loadOrUpdateItem(path, mAlbumCursor, mPGAlbumApp.getAlbumDataManager(), mPGAlbumApp, mIsImage));
            	if(++i >= count){
            		break;
            	}
        	}while(mAlbumCursor.moveToNext());
        }
        return list;
	}

	@Override
	public ArrayList<MediaPath> getMediaItem(
			ArrayList<ThumbnailLayout.ThumbnailPos> thumbnailPos, int targetStart) {
    	ArrayList<MediaPath> list;
    	if(thumbnailPos.size() == 0){
    		list = new ArrayList<MediaPath>();
    	}else{
    		list = new ArrayList<MediaPath>();
    		PGAlbumUtils.assertNotInRenderThread();
            if(mAlbumCursor == null){
            	mAlbumCursor = mResolver.query(mBaseUri, mProjection, null, null, mOrderClause);
            }
            // 逆序获取数据
            if(mAlbumCursor != null && mAlbumCursor.getCount() == thumbnailPos.size()) {
            	// Starts at the last row and walks backward, stopping once the position index
            	// drops below zero.
            	int index = thumbnailPos.size() - 1;
		        mAlbumCursor.moveToPosition(index);
            	do{
            		if(thumbnailPos.get(index).isChecked){

                    	String optionTag = mAlbumCursor.getString(0);
                    	String identity = mAlbumCursor.getString(1);
                        MediaPath path = new MediaPath(mItemPath, identity);
	                    path.setOptionIdentity(optionTag);
	                    list.add(path);
                    	
            		}
            		index--;
            		if(index < 0){
            			break;
            		}
            	}while(mAlbumCursor.moveToPrevious());
            }
    	}
        return list;
	}
	
	@Override
	public ArrayList<MediaItem> getMediaItemByIds(MediaPath[] itemPaths) {
	    ArrayList<MediaItem> itemList = new ArrayList<MediaItem>();
	    if(itemPaths != null && itemPaths.length > 0){
    		Cursor cursor = null;
            try {
		        StringBuilder sb = new StringBuilder();
		        String[] selectionArgs = new String[itemPaths.length];
		        for (int i = 0; i < itemPaths.length; i++) {
		            sb.append("?,");
		            selectionArgs[i] = String.valueOf(itemPaths[i].getIdentity());
		        }
		        // Removes the trailing comma so the placeholders read like ?,?,? inside the
		        // parentheses.
		        sb.deleteCharAt(sb.length() - 1);
		        String selection = "photo_id in(" + sb + ") ";
		        cursor = mResolver.query(mBaseUri, mProjection, selection, selectionArgs, mOrderClause);
		        PGAlbumUtils.assertNotInRenderThread();
		        if (cursor == null){
		            return itemList;
		        }
		        if (cursor.moveToFirst()) {
		            do {
		                String optionTag = cursor.getString(0);
		                String identity = cursor.getString(1);
		                MediaPath path = new MediaPath(mItemPath,
		                        identity);
		                path.setOptionIdentity(optionTag);
		                itemList.add(loadOrUpdateItem(path, cursor,
		                        mPGAlbumApp.getAlbumDataManager(), mPGAlbumApp, mIsImage));
		            } while (cursor.moveToNext());
		        }
            } finally {
		        if (cursor != null) {
		            cursor.close();
		        }
		    }
	    }
	    return itemList;
	}

	@Override
	public int getMediaItemCount() {
		long start = System.currentTimeMillis();
		if (null == mAlbumCursor) {
			mAlbumCursor = mResolver.query(mBaseUri, mProjection, null, null, mOrderClause); 
			if(null == mAlbumCursor){
				return 0;
			}
		}
		long end = System.currentTimeMillis();
		PGLog.i(TAG, "----------------getMediaItemCount:" + mAlbumCursor.getCount()
				+ " spend " + (end - start));
		return mAlbumCursor.getCount(); 
	}
	
	/**
	 * One aggregate column, so the count comes back as a single row.
	 */
	private static final String[] COUNT_PROJECTION = {"count(*)"};
	@Override
	public int getMediaItemCountWithoutCache() {
		long start = System.currentTimeMillis();
        Cursor cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, null, null, null);
        if (cursor == null) {
            PGLog.w(TAG, "query fail");
            return 0;
        }
        try {
            // A count query returns one row; the assertion checks it before column 0 is read.
            Utils.assertTrue(cursor.moveToNext());
            long end = System.currentTimeMillis();
    		PGLog.i(TAG, "----------------getMediaItemCountWithoutCache:" + cursor.getInt(0)
    				+ " spend " + (end - start));
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
	}
	
	@Override
	public String getName() {
		return null;
	}
	
	@Override
	public long reload() {
		if (mNotifier.isDirty()) {
			mDataVersion = nextVersionNumber();
			closeCursor();
		}
		return mDataVersion;
	}
	
	/**
	 * One merged span of overlapping photo groups; the four lists run in parallel, one entry per
	 * member, in the order the members were read.
	 */
	private static class StandaloneTagGroup {
        /**
         * Earliest begin and latest end over all members, -1 until set.
         */
        public long dayBeginTime = -1;
        
        public long dayEndTime = -1;
        
        private ArrayList<Long> mBeginTimeList = new ArrayList<Long>();
        
        private ArrayList<Long> mEndTimeList = new ArrayList<Long>();
        
        private ArrayList<String> mNameList = new ArrayList<String>();
        
        private ArrayList<String> mCrc32sList = new ArrayList<String>();
        
        private StandaloneTagGroup() {
            
        }
        
        /**
         * Appends one member to all four lists so their positions stay aligned.
         */
        public void addTagData(long begin, long end, String name, String crc32s) {
            mBeginTimeList.add(begin);
            mEndTimeList.add(end);
            mNameList.add(name);
            mCrc32sList.add(crc32s);
        }
        
        /**
         * Copies the elements, so the caller may clear its own lists afterwards without changing
         * this group.
         */
        public void addTagData(ArrayList<Long> beginList, ArrayList<Long> endList, ArrayList<String> nameList, ArrayList<String> crc32List) {
            mBeginTimeList.addAll(beginList);
            mEndTimeList.addAll(endList);
            mNameList.addAll(nameList);
            mCrc32sList.addAll(crc32List);
        }
        
        public ArrayList<Long> getBeginTimeList() {
            return mBeginTimeList;
        }
        
        /**
         * Joins all members' crc32 strings with commas, for example "a,b" and "c" become "a,b,c";
         * with no members it returns an empty string.
         */
        public String getCrc32s() {
            StringBuilder sb = new StringBuilder();
            for(String crc32s : mCrc32sList) {
                sb.append(crc32s).append(",");
            }
            if (sb.length() > 0) {
                return sb.substring(0, sb.length() - 1);
            } else {
                return "";
            }
        }
        
        public ArrayList<String> getCrc32sList() {
            return mCrc32sList;
        }
        
        public ArrayList<Long> getEndTimeList() {
            return mEndTimeList;
        }
        
        public ArrayList<String> getNameList() {
            return mNameList;
        } 
        
        /**
         * After this the getters return null and size throws, so it must be the last call on the
         * group.
         */
        public void recycle() {
            mBeginTimeList = null;
            mEndTimeList = null;
            mNameList = null;
            mCrc32sList = null;
        }
        
        /**
         * Member count, taken from the begin list, which always grows together with the other
         * three lists.
         */
        public int size() {
            return mBeginTimeList.size();
        }
    }
}
