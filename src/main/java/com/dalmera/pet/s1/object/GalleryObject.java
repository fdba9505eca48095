package com.dalmera.pet.s1.object;

/**
 * All numbers start at zero and all texts at null until set.
 */
public class GalleryObject {

	public int categoryOne = 0;
	public int valueOne = 0;
	public int categoryTwo = 0;
	public int valueTwo = 0;
	public String msg = null; // 출력되는 메시지

	public String title = null; // 팝업 메시지 제목
	public String thumb = null; // 팝업의 thumnail
	public String key = null; // outfit 아이디
	public int level = 0; // 레벨업 했을때 어느 레벨에서 나타나는지
	public int gold = 0; // 얻는 골드
	public int cash = 0; // 얻는 보석
	
	public GalleryObject() { 
	}
}
