package com.dalmera.pet.s1.object;

/**
 * Level starts at zero; event is left unset.
 */
public class LevelUpObject {

	public int level = 0;
	public int event; // 어떤 이벤트가 뜨는지
	public String msg = null; // 팝업 메시지 본문
	public String title = null; // 팝업 메시지 제목
	
	public LevelUpObject() {
	}
}
