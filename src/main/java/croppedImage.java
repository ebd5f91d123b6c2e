/*
 * Holds one image and returns producers that deliver just the x, y, w, h rectangle of its pixels.
 */
import java.awt.Image;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;

public class croppedImage {

	Image image;

	public croppedImage(Image img){
		image=img;
	}
	public ImageProducer getCrop(int x,int y,int w,int h){
		return new FilteredImageSource(image.getSource(),new CropImageFilter(x,y,w,h));
	}
}
