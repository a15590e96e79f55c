/*
 * A single reusable Form serves two dialogs, editing a bookmark or jumping to a page, and the type
 * field records which one setEBkMkFrm or setJumpForm last set up. commandAction dispatches on that
 * type to a handler that checks the fields. It then either saves the bookmark through the midlet
 * or submits the page to the view, and returns to the midlet's screen through ldCmdCvs.
 */
package e;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class AForm extends Form implements CommandListener {

	private ebk midlet;
	private Allcs allcs;
	/**
	 * Starts at 0, becomes 1 for bookmark editing and 2 for page jumping; commandAction ignores
	 * commands while it is still 0.
	 */
	private int type=0;
	private BookMark bookmark;
	private TextField descField,pageNoField;
	private Button readButton;
	private TextField jumpField;
	
	public AForm(ebk midlet,Allcs view){
		super("");
		this.midlet=midlet;
		allcs=view;
	}
	
	public void setEBkMkFrm(Button readButton,int pageNo,String bookmarkDesc,BookMark bookmark){
		this.setTitle("Edit Bookmark");
		clearForm();
		this.readButton=readButton;
		this.bookmark=bookmark;
		descField=new TextField("Description: ",bookmarkDesc,29,TextField.ANY);
		pageNoField=new TextField("Page No.: ",String.valueOf(pageNo),4,TextField.NUMERIC);
		this.append(descField);
		this.append(pageNoField);
		// The fields are rebuilt on every call, but the commands and listener are added only when
		// the form is not already in edit mode.
		if(type==1)return;
		addCommands();
		type=1;
	}
	
	public void setJumpForm(){
		// When the form is already in jump mode, the existing field and its text are kept.
		if(type==2)return;
		this.setTitle("Jumping read");
		clearForm();
		if(jumpField==null)
			jumpField=new TextField("Input Page No.:","",4,TextField.NUMERIC);
		this.append(jumpField);
		addCommands();
		type=2;
	}
	
	private void addCommands(){
		this.addCommand(new Command("Ok",Command.OK,1));
		this.addCommand(new Command("Cancel",Command.CANCEL,1));
		this.setCommandListener(this);
	}
	
	private void clearForm(){
		int count=this.size();
		// Deleting index 0 count times empties the form, because each delete shifts the remaining
		// items down.
		for(int i=0;i<count;i++){
			this.delete(0);
		}
	}
	
	public void commandAction(Command c, Displayable d) {
		switch(type){
		case 1:
			editBookmarkCommandAction(c,d);
			break;
		case 2:
			jumpCommandAction(c,d);
			break;
		}
	}
	
	private void editBookmarkCommandAction(Command c, Displayable d){
		switch(c.getCommandType()){
		case Command.OK:
			try{
				if(descField.getString()==null||descField.getString().equals(""))
					return;
				if(pageNoField.getString()==null||pageNoField.getString().equals(""))
					return;
				// Non-numeric text throws NumberFormatException, which is caught below; any failed
				// check leaves the form on screen.
				if(Integer.parseInt(pageNoField.getString())<0)
					return;
			} catch(Exception ex){
				return;
			}
			bookmark.name=descField.getString();
			bookmark.number=Integer.parseInt(pageNoField.getString());
			midlet.saveBkmk(bookmark);
			// OK falls through into the CANCEL case, so both reach ldCmdCvs.
			readButton.setEnabled(true);
		case Command.CANCEL:
			break;
		}
		try{
			midlet.ldCmdCvs();
		} catch(Exception ex){
		}
	}
	
	private void jumpCommandAction(Command c, Displayable d){
		switch(c.getCommandType()){
		case Command.OK:
			int i;
			try{
				i=Integer.parseInt(jumpField.getString());
			} catch(Exception ex){
				return;
			}
			// With 10 pages, only 1 to 10 pass; 0 or 11 shows a one-second alert, clears the field
			// and then returns to this form.
			if(i>midlet.getCurBook().getPageSum()||i<1){
				Alert al=new Alert("Error");//不存在页码，显示错误提示
				al.setString("Sorry, the page doesn't exist.");
				al.setTimeout(1000);
				jumpField.setString("");//清空文本框
				Display.getDisplay(midlet).setCurrent(al,this);
				return;
			}
			allcs.submit(i);
			break;
		case Command.CANCEL:
			try{
				midlet.ldCmdCvs();
			} catch(Exception ex){
			}
			break;
		}
	}
}
